package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Scrolling banner. messages holds arrays of chunks {Integer colour, text}. Each chunk's colour is
 * rewritten with its pixel width packed in.
 */
public final class BannerThread extends Thread implements SkinOptions {

	private MainCanvas screen;
	public Vector messages;
	private int totalWidth;
	private Object[] pendingMessage;
	private int scrollOffset = 0;
	private boolean loopScroll;
	private volatile boolean stopped;

	{
		loopScroll = true;
		stopped = false;
	}

	public BannerThread(MainCanvas _screen) {
		screen = _screen;
		setPriority(Thread.MIN_PRIORITY);
	}

	public synchronized void run() {
		try {
			while (!stopped) {
				if (messages == null) {
					if ((messages == null) || (messages.size() == 0)) {
						messages = new Vector();
						Object[] msgChunks = new Object[2];
						msgChunks[0] = new Object[] { new Integer(0x0fF0), "Yamee" };
						msgChunks[1] = new Object[] { new Integer(0x0f00), "ver. 1.1" };
						messages.addElement(msgChunks);
					}
					// Each chunk's width includes one 'W' of spacing, and the last chunk one more.
					// Example: text 40, W 10, last chunk 60.
					totalWidth = 0;
					final Font font = Fonts.getDefault();
					final int extraSpace = font.charWidth('W');
					int messageCount = messages != null ? messages.size() : 0;
					for (int iterator1 = 0; iterator1 < messageCount; iterator1++) {
						Object[] msgChunks = (Object[]) messages.elementAt(iterator1);
						int len = msgChunks != null ? msgChunks.length : 0;
						for (int iterator = 0; iterator < len; iterator++) {
							Object[] chunks = (Object[]) msgChunks[iterator];
							final int itemWidth = font.stringWidth(
									chunks[1].toString())
									+ extraSpace + ((iterator == (len - 1)) ? extraSpace : 0);
							totalWidth += itemWidth;

							final int colorVal = ((Integer) chunks[0]).intValue();

							// the chunk width is packed above the colour
							int newVal = (itemWidth << 16) | colorVal;
							chunks[0] = new Integer(newVal);
						}
					}
				}

				// Widths are measured on this thread, so setMessage only publishes the array. The
				// new message replaces the first entry. It is taken at once, so one that setMessage
				// publishes meanwhile waits for the next pass.
				Object[] pending = pendingMessage;
				pendingMessage = null;
				if ((messages != null) && (pending != null)) {
					totalWidth = 0;
					final Font font = Fonts.getDefault();
					final int extraSpace = font.charWidth('W');
					int messageCount = pending != null ? pending.length : 0;
					for (int i = 0; i < messageCount; i++) {
						Object[] chunks = (Object[]) pending[i];
						final int itemWidth = font.stringWidth(chunks[1].toString())
								+ extraSpace + ((i == (messageCount - 1)) ? extraSpace : 0);
						totalWidth += itemWidth;

						final int colorVal = ((Integer) chunks[0]).intValue();

						int newVal = (itemWidth << 16) | colorVal;
						chunks[0] = new Integer(newVal);
					}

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
				// The banner advances one step per 80 ms. The flag turns true after 15 steps.
				screen.scrollBy(totalWidth, scrollOffset >= 15);
				// Text that fits and does not loop keeps its offset.
				if ((totalWidth <= screen.getWidth()) && !loopScroll) {
					// short message that does not loop: no scrolling
				} else {
					scrollOffset++;
				}
			}
		} catch (OutOfMemoryError ex) {
			UiHelper.clearCache();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A blank author brings back the default looping banner. Otherwise author and message are
	 * shown once without looping. Null becomes "".
	 */
	public void setMessage(String author, String lastMessage) {
		scrollOffset = 0;
		if (author == null) {
			author = "";
		}
		if (lastMessage == null) {
			lastMessage = "";
		}
		Object[] pair = new Object[2];
		if (UiHelper.isBlank(author)) {
			loopScroll = true;
			pair[0] = new Object[] { new Integer(0x0fF0), "Yamee" };
			pair[1] = new Object[] { new Integer(0x0f00), "ver. 1.1" };
		} else {
			loopScroll = false;
			pair[0] = new Object[] { new Integer(0x0f00), author };
			pair[1] = new Object[] { new Integer(0x0fFF /* White */), lastMessage };
		}

		pendingMessage = pair;
	}
}
