package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

/**
 * Wrapped, non-selectable chat text that draws emoticons as inline icons.
 */
public final class SmileyTextItem extends TextItem2 implements Emoticons {
  private Font textFont;

  private String[] lines;

  public int backgroundColor;

  public int textColor;

  private int wrapWidth;

  /**
   * The parts of a message line; sender stays null for a line built from its text alone.
   */
  private String sender;

  private String time;

  private String content;

  private boolean showTimeStamp;

  /**
   * 1 marks a system line (history markers, "loading.."), 0 a chat line.
   */
  public int kind;

  /**
   * Set on a buzz line; its text is "BUZZ!!!", which drawBuzzText shows in red.
   */
  public boolean buzz;

  /**
   * Alternate rows get the list colour as their background.
   */
  public boolean alternate;

  public SmileyTextItem(String text) {
    super(text);
    backgroundColor = -1;
    textColor = Theme.shadowColor;
    textFont = Fonts.getTextFont();
    wrapWidth = Yamee.getCanvas().getWidth() - 10;
    super.width = wrapWidth;
    super.selectable = false;
    this.layoutLines();
  }

  /**
   * A chat line: "bob: hi", or "bob (12:30): hi" with the time stamp shown. An empty sender gives
   * the content alone.
   */
  public SmileyTextItem(String sender, String time, String content, boolean showTimeStamp) {
    this(lineText(sender, time, content, showTimeStamp));
    this.sender = sender;
    this.time = time;
    this.content = content;
    this.showTimeStamp = showTimeStamp;
  }

  /**
   * A system line in the muted colour.
   */
  public SmileyTextItem(String text, int kind) {
    this(text);
    this.kind = kind;
    textColor = Theme.mutedColor;
  }

  public SmileyTextItem(String text, int color, int kind) {
    this(text, kind);
    textColor = color;
  }

  private static String lineText(String sender, String time, String content, boolean showTimeStamp) {
    if (sender.length() == 0) {
      return content;
    }
    if (showTimeStamp) {
      return sender + " (" + time + "): " + content;
    }
    return sender + ": " + content;
  }

  /**
   * Rebuilds a chat line with or without its time stamp. Lines built from their text alone keep it.
   */
  public final void setShowTimeStamp(boolean show) {
    showTimeStamp = show;
    if (sender != null) {
      super.text = lineText(sender, time, content, showTimeStamp);
      this.layoutLines();
    }
  }

  /**
   * Wraps again to the current canvas width and text font.
   */
  public final void refresh() {
    textFont = Fonts.getTextFont();
    wrapWidth = Yamee.getCanvas().getWidth() - 10;
    super.width = wrapWidth;
    this.layoutLines();
  }

  private void layoutLines() {
    lines = TextUtil.wrapText(textFont, super.text, wrapWidth);
    super.height = textFont.getHeight() + 2;
    super.height = Math.max(super.height, 12);
    // Height counts at least one line, each with 2 pixels of spacing. Three lines of a 14 pixel
    // font give 48.
    super.height = Math.max(lines.length, 1) * (textFont.getHeight() + 2);
  }

  public final int getWidth() {
    if (wrapWidth > -1) {
      return wrapWidth;
    }

    return super.width;
  }

  /**
   * Takes no key, so the list handles them all.
   */
  public final boolean handleKey(int keyCode, int gameAction) {
    return false;
  }

  public final void paintItem(Graphics graphics, int x, int y, int w, int h,
      TextItem2 focusedObject) {
    this.drawLines(graphics, x, y);
  }

  private void drawLines(Graphics graphics, int x, int y) {
    // A negative background colour, the default, means no fill unless the row is an alternate one.
    if (alternate || backgroundColor >= 0) {
      graphics.setColor(alternate ? Theme.listColor : backgroundColor);
      graphics.fillRect(x, y, Yamee.getCanvas().getWidth(), this.getHeight());
    }

    graphics.setFont(textFont);
    graphics.setColor(textColor);
    int lineY = y;

    for (int i = 0; i < lines.length; ++i) {
      drawTextWithSmileys(graphics, x, lineY, lines[i]);
      lineY += textFont.getHeight();
    }
  }

  private void drawIcon(Graphics graphics, Image icon, int x, int y) {
    // Centres the icon on the text line: a 16 pixel font and a 12 pixel icon shift it down 2.
    y += (textFont.getHeight() - icon.getHeight()) / 2;
    graphics.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
  }

  private void drawTextWithSmileys(Graphics graphics, int x, int y, String text) {
    int col;

    // Repeatedly find the earliest (and on ties the longest) emoticon,
    // draw the text before it and then its icon
    do {
      int start = text.length();
      col = -1;
      int row = -1;

      for (int i = 0; i < emoticonTable.length; ++i) {
        for (int j = 0; j < emoticonTable[i].length; ++j) {
          int found;

          if ((found = text.indexOf(emoticonTable[i][j])) >= 0
              && (found < start || row >= 0 && found == start
                  && emoticonTable[i][j].length() > emoticonTable[row][col].length())) {
            start = found;
            row = i;
            col = j;
          }
        }
      }

      if (col >= 0) {
        String before = text.substring(0, start);
        drawBuzzText(graphics, x, y, before);

        // Icons are loaded on first use and cached per row in the shared table.
        if (emoticonImages[row] == null) {
          emoticonImages[row] = ChatScreen.getSmileyIcon(row);
        }

        x += TextUtil.stringWidth(textFont, before);

        if (emoticonImages[row] == null) {
          drawBuzzText(graphics, x, y, emoticonTable[row][col]);
          x += TextUtil.stringWidth(textFont, emoticonTable[row][col]);
          text = text.substring(start + emoticonTable[row][col].length());
        } else {
          drawIcon(graphics, emoticonImages[row], x, y);
          x += emoticonImages[row].getWidth();
          text = text
              .substring(start + emoticonTable[row][col].length());
        }
      }
    } while (text.length() > 0 && col >= 0);

    if (text.length() > 0) {
      drawBuzzText(graphics, x, y, text);
    }
  }

  /**
   * Text from "BUZZ!!!" onwards is drawn red in the highlight font. Other text resets to black and
   * the plain text font, overriding textColor.
   */
  private static void drawBuzzText(Graphics graphics, int x, int y, String text) {
    int buzzStart;

    if ((buzzStart = text.indexOf("BUZZ!!!")) != -1) {
      String plain = text.substring(0, buzzStart);
      graphics.drawString(plain, x, y, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(16711680);
      graphics.setFont(Fonts.getHighlightFont());
      String buzzText = text.substring(buzzStart);
      graphics.drawString(buzzText,
          x + Fonts.getTextFont().stringWidth(plain), y, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.setColor(0);
      graphics.setFont(Fonts.getTextFont());
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
