/*
 * A text field drawn on a canvas. Keys edit it through a TextEditor: digit, '*' and '#' keys use
 * multitap on keypads, QWERTY keys insert characters directly, and FIRE opens a full-screen
 * TextBox. inputText holds the text; the editor is reloaded from it before each edit and written
 * back after. The dirty flag makes the next paint remeasure the characters so it can place the
 * cursor. A separate thread blinks the cursor and hides the mode indicator; paintItem, handleKey
 * and run coordinate it through blinking, blinkThread and idleTicks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class TextInputItem extends TextItem2 implements CommandListener, Runnable {

	/**
	 * The least number of text rows that getHeight reserves.
	 */
	private int maxLines;
	/**
	 * The width the lines were last wrapped to; paintItem rewraps when the painted width differs.
	 */
	private int lastWidth;
	// Currently applied font
	public Font inputFont;

	/**
	 * A TextField constraint. PASSWORD makes paintItem draw the editor's display text and lets
	 * setMode change masked.
	 */
	private int inputMode;
	/**
	 * When non-null, it is wrapped into extraLines below the text.
	 */
	private String hintText;

	public String getText() {
		if (inputText == null) {
			return "";
		}
		return inputText;
	}

	public Font getFont() {
		return inputFont;
	}

	public ScrollableMenu owner;

	public void setOwner(boolean multiLineArg, ScrollableMenu ownerArg) {
		multiLine = multiLineArg;
		owner = ownerArg;
	}

	/**
	 * A null argument becomes "". The text is rewrapped, marked for remeasuring and loaded into
	 * the editor.
	 */
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		this.inputText = text;
		refreshLayout();
		dirty = true;
		editor.setText(inputText);
	}
	/**
	 * When true, the next paintItem remeasures charWidths; paintItem clears it when it finishes.
	 */
	private boolean dirty = true;

	public void setFont(Font fontArg) {
		inputFont = fontArg;
	}
	private String inputText;

	/**
	 * masked changes only for PASSWORD; any other mode keeps the previous value.
	 */
	public void setMode(int modeArg, boolean maskedArg) {
		inputMode = modeArg;
		if (inputMode == TextField.PASSWORD) {
			masked = maskedArg;
		}
	}

	private TextEditor editor;

	/**
	 * Example: maxLines 1, multiLine set, 3 text lines and 2 hint lines. 5 > 1, so 5 + 1 = 6 rows;
	 * with a 12 px font that is 12*6+10 = 82. Without multiLine it is maxLines rows, at least one.
	 */
	public int getHeight() {
		int renderedLines = maxLines;
		if (multiLine) {
			if ((lines.length + getExtraLineCount()) > maxLines) {
				renderedLines = lines.length + getExtraLineCount();
				if (getExtraLineCount() > 0) {
					renderedLines += 1;
				}
			}
		}
		// The extra 10 px is the 5 px inset that paintItem leaves above and below the text.
		return (inputFont.getHeight() * Math.max(1, renderedLines)) + 10;
	}

	private String title;

	/**
	 * Wraps to the item width. Only multi-line items with an owner are wrapped here;
	 * paintItem rewraps whenever the painted width changes.
	 */
	public void refreshLayout() {
		if (multiLine && owner != null) {
			layoutLines(width);
		}
	}
	/**
	 * The character limit given to the TextBox.
	 */
	private int maxSize;

	private boolean masked;

	public boolean selected;
	/**
	 * The text wrapped to the inner width by layoutLines.
	 */
	private String[] lines;
	/**
	 * The hint lines; once wrapped, their count never grows on a rewrap.
	 */
	private String[] extraLines;

	/**
	 * The width of each painted character, summed up to editor.cursor to place the cursor.
	 */
	private int[] charWidths;

	public TextInputItem(int maxLinesArg, int width, String titleArg, Canvas canvasArg,
			Display displayArg) {
		super((TitledPage) null);
		multiLine = false;
		editor = new TextEditor("");
		lastKeyTime = 0;
		blinking = false;
		blinkThread = null;
		cursorOn = true;
		modeIndicatorVisible = false;
		indicatorTicks = 0;
		idleTicks = 0;
		inputFont = Fonts.getDefault();
		maxSize = 2048;
		inputMode = TextField.ANY;
		masked = false;
		selected = false;
		maxLines = maxLinesArg;
		this.width = width;
		title = titleArg;
		this.canvas = canvasArg;
		this.display = displayArg;
		inputText = "";
		lines = new String[0];
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	}

	/**
	 * OK copies the TextBox text in through setText; both OK and Cancel return the display to the
	 * canvas.
	 */
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == okCommand) {
			setText(textBox.getString());
		}
		if ((cmd == okCommand) || (cmd == cancelCommand)) {
			display.setCurrent(canvas);
			canvas.repaint();
		}
	}
	public Command cancelCommand;
	private TextBox textBox;
	private Command okCommand;

	/**
	 * Wraps to width minus 10. If the hint was wrapped before and now needs more lines, it is cut
	 * to the earlier count and its last line is truncated with "...". Example: 2 hint lines at 120
	 * px become 3 at 80 px, so 2 are kept and the second ends in "...".
	 */
	private void layoutLines(int width) {
		int innerWidth = width - 10;
		lastWidth = width;

		lines = TextUtil.wrapText(inputFont, inputText, innerWidth);

		if (hintText != null) {
			int originalHintLineCount = -1;
			if (extraLines != null) {
				originalHintLineCount = extraLines.length;
			}
			extraLines = TextUtil.wrapText(inputFont, hintText, innerWidth);

			if ((originalHintLineCount != -1) && (originalHintLineCount < extraLines.length)) {
				String[] trimmedArr = new String[originalHintLineCount];

				for (int i = 0; i < originalHintLineCount; i++) {
					trimmedArr[i] = extraLines[i];
				}
				trimmedArr[originalHintLineCount - 1] = TextUtil.truncate(
						extraLines[originalHintLineCount - 1], inputFont, innerWidth) + "...";
				extraLines = trimmedArr;
			}

		} else {
			extraLines = null;
		}
	}

	private int getExtraLineCount() {
		if (extraLines == null) {
			return 0;
		}
		return extraLines.length;
	}

	public void paintItem(Graphics g, final int x, final int y, int w, final int h,
			TextItem2 focusedItem) {
		// A change of width, as on a rotated screen, rewraps the lines before painting.
		if (w != lastWidth) {
			layoutLines(w);
		}

		g.setFont(inputFont);
		g.setColor(0xffffff);
		g.fillRect(x + 3, y + 3, w - 4, h - 4);

		// Unfocused fields get a grey two-pixel sunken border.
		if (this != focusedItem) {
			final int bottom = (y + h) - 1;
			final int top = y + 1;
			final int right = (x + w) - 1;
			final int left = x + 1;

			// outer border
			g.setColor(0xb3b3b3);

			// right line
			g.drawLine(right, top, right, bottom);
			// bottom line
			g.drawLine(left, bottom, right, bottom);
			// top and left lines
			g.setColor(0x808080);
			g.drawLine(left, top, right, top);
			g.drawLine(left, top, left, bottom);

			// inner border
			g.setColor(0xe7e7e7);

			final int bottom2 = (y + h) - 2;
			final int top2 = y + 2;
			final int right2 = (x + w) - 2;
			final int left2 = x + 2;

			// top and left lines
			g.drawLine(left2, top2, right2, top2);
			g.drawLine(left2, top2, left2, bottom2);
			// highlight
			g.setColor(0xd9d9d9);
			g.drawLine(left2, top2, left2, top2);

			// Clearing blinkThread ends the blink loop. Resetting idleTicks lets a focused paint
			// restart the blinking later.
			stopBlink();
			idleTicks = 0;
		} else {
			g.setColor(0x5691f0);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);

			// draw outer bevel
			g.setColor(0x81acf0);
			g.drawRect(x, y, w, h);
			TextUtil.drawBevel(g, 0x9cbcf0, x, x + w, y, y + h);

			// draw light outer bevel
			g.setColor(0xd5e4fd);
			g.drawRect(x - 1, y - 1, w + 2, h + 2);
			TextUtil.drawDoubleBevel(g, 0xe3ecfc,
					0xf0f4fc, x - 1, x + w + 1, y - 1, y + h + 1);

			// draw centre bevel

			g.setColor(0xd5e4fd);

			final int bottom2 = (y + h) - 2;
			final int top2 = y + 2;
			final int right2 = (x + w) - 2;
			final int left2 = x + 2;

			// top and left lines
			g.drawLine(left2, top2, right2, top2);
			g.drawLine(left2, top2, left2, bottom2);
			// highlight
			g.setColor(0xbed5f9);
			g.drawLine(left2, top2, left2, top2);
		}

		// The same 5 px inset as the 10 px in getHeight and in the off-screen image sizes.
		final int fontOffset = 5;

		int textY = y + fontOffset;

		String textToPaint;
		if (inputMode == TextField.PASSWORD) {
			textToPaint = editor.getDisplayText();
		} else {
			textToPaint = inputText;
		}

		// Measured from textToPaint, so for passwords the widths follow the display text.
		if (dirty) {
			charWidths = measureChars(textToPaint);
		}

		// The focused text is drawn into an off-screen image 2 px wider than the text area, so a
		// cursor at the right edge still shows.
		if (this == focusedItem) {
			int scrollX = 0;
			int offScreenImgWidth = w - 10;
			int offScreenImgHeight = h - 10;
			Image offscrImg = Image.createImage(offScreenImgWidth + 2, offScreenImgHeight);
			Graphics offscrGraphics = offscrImg.getGraphics();

			offscrGraphics.setFont(inputFont);
			offscrGraphics.setColor(0xffffff);
			offscrGraphics.fillRect(0, 0, offScreenImgWidth + 2, offScreenImgHeight);

			int widthBeforeCursor = 0;
			int cursorXPosition = 0;
			// shift the text left so that the cursor stays visible
			for (int i = 0; i < charWidths.length; i++) {
				if (i < editor.cursor) {
					widthBeforeCursor += charWidths[i];
				}
				if (widthBeforeCursor > offScreenImgWidth) {
					if (i == (charWidths.length - 1)) {
						scrollX -= widthBeforeCursor - offScreenImgWidth;
					}
				}
				cursorXPosition = widthBeforeCursor + scrollX;

				if (cursorXPosition < 0) {
					scrollX += cursorXPosition;
					cursorXPosition = 0;
				}

			}
			// Grey text marks a selected field, black text an ordinary one.
			offscrGraphics.setColor(selected ? 0x8c8c8c : 0x000000);
			TextUtil.drawText(offscrGraphics, textToPaint, scrollX, 0);

			if (cursorOn) {
				// paint cursor
				offscrGraphics.setColor(0x000000);
				offscrGraphics.drawLine(cursorXPosition, 0, cursorXPosition, inputFont.getHeight() - 1);
			}
			g.drawImage(offscrImg, x + 5, textY, Graphics.TOP | Graphics.LEFT);
			// Painting while focused restarts the blink thread once it has stopped, unless it
			// stopped idle; a key press or a return of focus (idleTicks back to 0) restarts it then.
			if (!blinking && idleTicks < 10) {
				startBlink();
			}

			// Shown after '#' until the blink thread hides it.
			if (modeIndicatorVisible) {
				paintModeIndicator(g, x, y, w);
			}

		} else {

			// Unfocused text always starts at the left and is clipped by the image.
			Image offscrImg = Image.createImage(w - 8, h - 10);
			Graphics offscrGraphics = offscrImg.getGraphics();

			offscrGraphics.setFont(inputFont);
			offscrGraphics.setColor(0xffffff);

			offscrGraphics.fillRect(0, 0, w - 10, h - 10);
			offscrGraphics.setColor(selected ? 0x8c8c8c : 0x000000);

			TextUtil.drawText(offscrGraphics, textToPaint, 0, 0);

			g.drawImage(offscrImg, x + 5, textY, Graphics.TOP | Graphics.LEFT);
		}
		dirty = false;
	}

	/**
	 * Gives one entry per char, in font pixels.
	 */
	private int[] measureChars(String textToPaint) {
		int[] charWidth = new int[textToPaint.length()];
		for (int i = 0; i < textToPaint.length(); i++) {
			charWidth[i] = inputFont.charWidth(textToPaint.charAt(i));
		}
		return charWidth;
	}

	/**
	 * A masked password field opens the box with ANY; every other case passes inputMode. Under the
	 * MIDP TextBox rules, text longer than maxSize throws IllegalArgumentException.
	 */
	private void showTextBox(CommandListener listener) {
		textBox = new TextBox(title, inputText, maxSize,
				(inputMode == TextField.PASSWORD) && masked ? TextField.ANY : inputMode);
		textBox.addCommand(okCommand);
		textBox.addCommand(cancelCommand);
		textBox.setCommandListener(listener);
		display.setCurrent(textBox);
	}
	/**
	 * The time of the last inserted key, passed to the editor for multitap. resetCursor sets it to
	 * 0.
	 */
	public long lastKeyTime;

	/**
	 * Returns true when the key was consumed. The editor is reloaded from inputText first, so text set
	 * elsewhere is what gets edited. Resetting idleTicks keeps the cursor blinking after a key.
	 */
	public boolean handleKey(int key, int gameAction) {
		idleTicks = 0;
		dirty = true;
		// used for multitap
		editor.load(inputText);
		// FIRE opens the full-screen editor unless the smiley picker is open.
		if ((gameAction == Canvas.FIRE) && !ChatScreen.smileyPickerOpen) {
			showTextBox(this);
			return true;
		} else if (KeyMap.isDigitKey(key) && !KeyMap.qwertyKeyboard) {
			editor.insertKey(key, lastKeyTime);
			lastKeyTime = System.currentTimeMillis();
			inputText = editor.getText();
			refreshLayout();
			return true;
		} else if (gameAction == Canvas.LEFT) {
			if (editor != null) {
				editor.moveLeft();
			}

			return true;
		} else if (gameAction == Canvas.RIGHT) {
			if (editor != null) {
				editor.moveRight();
			}
			return true;
		} else if ((key == '#') && !KeyMap.qwertyKeyboard) {
			if (editor != null) {
				editor.cycleMode();
			}
			showModeIndicator();
			return true;
		} else if ((key == '*') && !KeyMap.qwertyKeyboard) {
			editor.insertKey(key, lastKeyTime);
			lastKeyTime = System.currentTimeMillis();
			inputText = editor.getText();
			refreshLayout();
			return true;
		}

		else if ((key == KeyMap.clearKey)
				|| Yamee.getCanvas().getKeyName(key).toUpperCase().equals("BACK_SPACE")) {
			editor.backspace();
			inputText = editor.getText();
			refreshLayout();
			return true;
		} else if (!KeyMap.qwertyKeyboard) {
			return false;
		}
		// On QWERTY, codes 32 and up are inserted as they are; lower codes are not consumed.
		if (key >= 32) {
			editor.insertChar(key);
			lastKeyTime = System.currentTimeMillis();
			inputText = editor.getText();
			refreshLayout();
			return true;
		}
		return false;
	}

	private Canvas canvas;
	private Display display;

	/**
	 * Each call makes a new thread. An older thread exits at its next check, because blinkThread
	 * no longer refers to it.
	 */
	private void startBlink() {
		blinking = true;
		blinkThread = new Thread(this);
		blinkThread.start();
	}
	private boolean cursorOn;
	private Thread blinkThread;

	/**
	 * Only clears the fields. The running thread sees this after its current 500 ms sleep and
	 * ends.
	 */
	private void stopBlink() {
		blinking = false;
		blinkThread = null;
	}
	private boolean blinking;

	/**
	 * indicatorTicks goes 0 to 4 over four ticks, and the fifth tick hides the indicator, about
	 * 2.5 s after '#'.
	 */
	private final static int INDICATOR_ANIM_TICKS = 3;
	private int indicatorTicks;
	private boolean modeIndicatorVisible;

	private void showModeIndicator() {
		modeIndicatorVisible = true;
		indicatorTicks = 0;
	}

	/**
	 * Drawn right-aligned just above the field, sized with font rather than inputFont.
	 */
	private void paintModeIndicator(Graphics g, int x, int y, int w) {
		String text = null;
		if (editor.isNumeric()) {
			text = "123";
		} else if (editor.isUpperCase()) {
			text = "ABC";
		} else {
			text = "abc";
		}

		final int pad = 3;
		// Example: a 14 px font gives a 20 px tall box; its text sits 3 px inside the top and
		// right edges.
		final int indicatorHeight = font.getHeight() + (pad * 2);
		final int indicatorWidth = TextUtil.stringWidth(font, text) + (pad * 2);
		final int indicatorX = (x + w) - indicatorWidth;
		final int indicatorY = y - indicatorHeight;
		final int borderColor = 0x808080;
		g.setColor(borderColor);
		g.fillRoundRect(indicatorX, indicatorY, indicatorWidth, indicatorHeight, 2, 2);
		final int indicatorColor = 0xf8f8f8;
		g.setColor(indicatorColor);
		g.fillRoundRect(indicatorX + 2, indicatorY + 2, indicatorWidth - 4, indicatorHeight - 4,
				2, 2);
		g.setColor(0x000000);
		g.setFont(font);
		g.drawString(text, (x + w) - pad, indicatorY + pad, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Toggles the cursor every 500 ms and asks the canvas to repaint.
	 */
	public void run() {
		idleTicks = 0;
		// Ends when blinking is cleared or a newer startBlink has replaced this thread.
		while (blinking && blinkThread == Thread.currentThread()) {
			cursorOn = !cursorOn;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (indicatorTicks > INDICATOR_ANIM_TICKS) {
				modeIndicatorVisible = false;
			} else {
				indicatorTicks++;
			}
			// idleTicks counts 0 to 9 on keyless ticks, so the eleventh tick, about 5.5 s after
			// the last key, stops the blinking.
			if (idleTicks >= 10) {
				stopBlink();
			} else {
				idleTicks++;
			}
			Yamee.getCanvas().repaintNeeded = true;
			Yamee.getCanvas().repaint();
		}
	}
	private boolean multiLine;
	private int idleTicks;

	/**
	 * Inserts s at the cursor as it is, like keys of a QWERTY keyboard (used for smiley codes).
	 */
	public void insertText(String s) {
		// The editor is reloaded first, so the characters go in at the cursor of the current text.
		editor.load(inputText);
		for (int i = 0; i < s.length(); i++) {
			editor.insertChar(s.charAt(i));
		}
		inputText = editor.getText();
		refreshLayout();
		dirty = true;
	}

	/**
	 * Inserts one typed character at the cursor, as handleKey does for QWERTY keys.
	 */
	public void insertChar(char c) {
		insertText(String.valueOf(c));
	}

	/**
	 * Ends the pending multitap letter, so the next digit key starts a new one, and restarts the
	 * cursor blink: cursor shown, idle count back to 0.
	 */
	public void resetCursor() {
		lastKeyTime = 0;
		cursorOn = true;
		idleTicks = 0;
	}

	/**
	 * Starts the blinking cursor when it is not running; safe to call on every paint.
	 */
	public void focus() {
		// blinking is set before the thread starts, so repeated calls on one thread start only one
		// thread.
		if (!blinking) {
			startBlink();
		}
	}

	/**
	 * Stops the blinking and hides the cursor.
	 */
	public void blur() {
		stopBlink();
		// A later focused paint with idleTicks below 10 starts the blinking again.
		cursorOn = false;
	}
}
