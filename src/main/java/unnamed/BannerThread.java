/*
 * Scrolls a one-line banner on the main canvas from a low-priority thread. On its first pass, run
 * builds a default two-chunk message, measures each chunk with the default font and packs each
 * chunk's pixel width above its colour. It then loops: it takes any message that setMessage has
 * published, measures it the same way and puts it at index 0. After that it sleeps 80 ms and asks
 * the canvas to scroll by the total width. setMessage only publishes pendingMessage and resets
 * steps and loopScroll; run does the measuring and writes messages and totalWidth.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class BannerThread extends Thread implements SkinOptions {

	private MainCanvas canvas;
	/**
	 * Holds the messages. Each one is an Object[] of chunks, and each chunk is an Object[] of an
	 * Integer colour (with the width packed above it once measured) and the text.
	 */
	public Vector messages;
	/**
	 * The sum of the chunk widths that run last measured, passed to the canvas on every pass.
	 */
	private int totalWidth;
	private Object[] pendingMessage;
	/**
	 * Counts the passes since the last setMessage; from 15 on, the second argument of scrollBy
	 * turns true.
	 */
	private int steps = 0;
	/**
	 * When false and the message fits the canvas width, steps stops counting.
	 */
	private boolean loopScroll;
	/**
	 * Volatile so that run's loop sees a change made on another thread; the loop ends once this is
	 * true.
	 */
	private volatile boolean stopped;

	{
		loopScroll = true;
		stopped = false;
	}

	public BannerThread(MainCanvas canvas) {
		this.canvas = canvas;
		setPriority(Thread.MIN_PRIORITY);
	}

	public synchronized void run() {
		try {
			while (!stopped) {
				// Only the first pass, while messages is still null, builds the default message
				// and measures it.
				if (messages == null) {
					if ((messages == null) || (messages.size() == 0)) {
						messages = new Vector();
						Object[] msgChunks = new Object[2];
						msgChunks[0] = new Object[] { new Integer(0x0fF0), "Yamee" };
						msgChunks[1] = new Object[] { new Integer(0x0f00), "ver. 1.1" };
						messages.addElement(msgChunks);
					}
					totalWidth = 0;
					final Font font = Fonts.getDefault();
					// Each chunk is followed by one 'W' width of space, and the last chunk by a
					// second one. Example: text 50 px and 'W' 8 px gives 58 px, or 66 px for the
					// last chunk.
					final int extraSpace = font.charWidth('W');
					int messageCount = messages != null ? messages.size() : 0;
					for (int i = 0; i < messageCount; i++) {
						Object[] msgChunks = (Object[]) messages.elementAt(i);
						int len = msgChunks != null ? msgChunks.length : 0;
						for (int j = 0; j < len; j++) {
							Object[] chunk = (Object[]) msgChunks[j];
							final int itemWidth = font.stringWidth(
									chunk[1].toString())
									+ extraSpace + ((j == (len - 1)) ? extraSpace : 0);
							totalWidth += itemWidth;

							// The colour must fit in the low 16 bits or it would overlap the
							// width. Example: width 58 with colour 0x0123 packs to 0x003A0123.
							final int colorVal = ((Integer) chunk[0]).intValue();

							// the chunk width is packed above the colour
							int packed = (itemWidth << 16) | colorVal;
							chunk[0] = new Integer(packed);
						}
					}
				}

				// Widths are measured on this thread, so setMessage only publishes the array. The
				// new message replaces the first entry. It is taken at once, so one that setMessage
				// publishes meanwhile waits for the next pass.
				Object[] pending = pendingMessage;
				pendingMessage = null;
				if ((messages != null) && (pending != null)) {
					// totalWidth restarts here and from now on counts only the new message's
					// chunks.
					totalWidth = 0;
					final Font font = Fonts.getDefault();
					final int extraSpace = font.charWidth('W');
					int chunkCount = pending != null ? pending.length : 0;
					for (int i = 0; i < chunkCount; i++) {
						Object[] chunk = (Object[]) pending[i];
						final int itemWidth = font.stringWidth(chunk[1].toString())
								+ extraSpace + ((i == (chunkCount - 1)) ? extraSpace : 0);
						totalWidth += itemWidth;

						final int colorVal = ((Integer) chunk[0]).intValue();

						int packed = (itemWidth << 16) | colorVal;
						chunk[0] = new Integer(packed);
					}

					// The new message replaces index 0; on an empty vector it is appended instead.
					if (messages.size() > 0) {
						messages.setElementAt(pending, 0);
					} else {
						messages.addElement(pending);
					}

					System.gc();
				}

				try {
					Thread.sleep(80);
				} catch (InterruptedException ex) {

				}
				// The second argument is false for the first 15 counted passes after setMessage.
				canvas.scrollBy(totalWidth, steps >= 15);
				if ((totalWidth <= canvas.getWidth()) && !loopScroll) {
					// short message that does not loop: no scrolling
				} else {
					steps++;
				}
			}
		} catch (OutOfMemoryError ex) {
			// This catch sits outside the loop, so after the image cache is cleared the thread
			// ends and the banner stops scrolling.
			UiHelper.clearCache();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setMessage(String author, String lastMessage) {
		// Resetting steps makes scrollBy get false again for the next 15 counted passes.
		steps = 0;
		if (author == null) {
			author = "";
		}
		if (lastMessage == null) {
			lastMessage = "";
		}
		Object[] pair = new Object[2];
		// A blank author brings back the looping default message. Otherwise the author chunk and
		// the last-message chunk are shown, and they do not scroll when they fit.
		if (UiHelper.isBlank(author)) {
			loopScroll = true;
			pair[0] = new Object[] { new Integer(0x0fF0), "Yamee" };
			pair[1] = new Object[] { new Integer(0x0f00), "ver. 1.1" };
		} else {
			loopScroll = false;
			pair[0] = new Object[] { new Integer(0x0f00), author };
			pair[1] = new Object[] { new Integer(0x0fFF /* White */), lastMessage };
		}

		// Published last, after loopScroll is set; run measures it and installs it on its next
		// pass.
		pendingMessage = pair;
	}
}
