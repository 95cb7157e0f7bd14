/*
 * A ScrollableMenu subclass that adds a title and acts as its own command listener. The title
 * takes one row height when set and nothing when null. The constructor sizes the menu to the
 * canvas's available height less the title and 5 px, and puts both soft-key tap bounds at half the
 * width. MainCanvas.paint calls paintTitle and paintIn and reads bottomGap, while
 * MainCanvas.pushScreen calls refresh and updateTicker on each push. commandAction turns the
 * "Back" label into popScreen and "Menu" into the second soft key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

/**
 * Scrollable page with a title bar.
 * Base class for the app's screens.
 */
public class TitledPage extends ScrollableMenu implements CommandListener {
    public String title;
    /**
     * Tap bounds that MainCanvas.handlePointer compares against x in the soft-key bar.
     */
    public int leftTapX;
    public int rightTapX;
    /**
     * Extra space that MainCanvas.paint leaves between the title bar and the page body.
     */
    public int bottomGap;

    /**
     * When set, paintTitle draws an arrow on that side of the title.
     */
    public boolean leftArrow = false;
    public boolean rightArrow = false;

    /**
     * For example, with an available height of 280 and a 20 px title row, the menu is 255 px tall.
     */
    public TitledPage(String t) {
        super(Yamee.getCanvas(), Yamee.getCanvas().getWidth(), Yamee.getCanvas().getAvailableHeight() - titleHeight(t) - 5
              );
        bottomGap = 0;
        super.commandListener = this;
        title = t;
        leftTapX = Yamee.getCanvas().getWidth() / 2;
        rightTapX = Yamee.getCanvas().getWidth() / 2;
    }

    public final void setBackgroundColor(int color) {
        super.backgroundColor = color;
    }

    /** commandAction. */
    public void commandAction(Command cmd, Displayable d) {
        String label;
        try {
            label = cmd.getLabel();

            if( "Back".equals(label) ) {

                Yamee.getCanvas().popScreen();

                return;
            }

            if ("Menu".equals(label)) {

                handleKey(KeyMap.softKey2);
                Yamee.getCanvas().repaint();
            }
            return;
        }
        catch(OutOfMemoryError t) {
            UiHelper.clearCache();            
        }        
    }

    /**
     * An empty string still counts as a title and gets a full row.
     */
    public static int titleHeight(String t) {
        int ret = 0;
        if( t != null ) {
            ret = getRowHeight();
        }
        return ret;
    }


    /**
     * A null title becomes the empty string, and newlines become spaces so that the title stays on
     * one line.
     */
    public final String getTruncatedTitle(int maxWidth) {
        return TextUtil.truncate
            (title == null? "" : title.replace('\n', ' '), getTitleFont(), maxWidth, "...");
    }


    public final boolean scrollPage(int key) {
        char ch = (char)(key - '0' + '0');
        if (key == '#') ch = '#'; else if (key == '*') ch = '*';
        if (MainCanvas.getOverlay() != null
        		&& MainCanvas.getOverlay().keyChar != ch)
        	return false;
        
        return false;
    }


    /**
     * Within 1000 ms of a repeated key, this returns a quarter of the space below the title and
     * above the bar; for example, (320 - 20 - 20) / 4 = 70. Otherwise the superclass value is
     * used.
     */
    public final int getFontHeight() {
        if( System.currentTimeMillis() - Yamee.getCanvas().lastKeyTime < 1000)
        {
            return (Yamee.getCanvas().getHeight() - getBarHeight() -
                    titleHeight(title) ) / 4;
        }
        else { return super.getFontHeight(); }
    }


    public final void paintSoftKeyBar(Graphics graphics, int left, int top,
                                      int width, int height, String leftText, String rightText) {

        // The gradient is drawn 1 px taller than height, and the two lines mark its top and bottom
        // edges.
        UiHelper.drawGradientBar(graphics, Theme.textColor, Theme.borderColor, left, top, width, height + 1);

        graphics.setColor(Theme.buttonColor);
        graphics.drawLine(left, top, width, top);

        graphics.setColor(Theme.selectionColor);
        graphics.drawLine(left, top + height, width, top + height);
        Font f = Fonts.getTitleFont();

        graphics.setFont(f);

        graphics.setColor(Theme.altBackgroundColor);

        // For example, at width 240 each label is cut to 118 px.
        final int textY = top + 1 + ScrollableMenu.getIndent();
        String truncatedText;
        if (leftText != null) {
            // leftText is drawn at the left edge and rightText right-aligned. Each is clipped to
            // half the width minus 2 px.
            truncatedText = TextUtil.truncate(leftText, f, width / 2 - 2);
            TextUtil.drawText(graphics, truncatedText, 2, textY);
        }
        if (rightText != null) {
            truncatedText = TextUtil.truncate(rightText, f, width / 2 - 2);
            TextUtil.drawText(graphics, truncatedText, width - TextUtil.stringWidth(f, truncatedText) - 2, textY);
        }
    }



    /** Paints the title and its arrows. */
    public final void paintTitle(Graphics g, int x, int y, int width) {
        // The title is centred and cut to leave 3 px at each side. The arrows are half of
        // getFontHeight, so they grow while that method returns its repeat-key size.
        TextUtil.drawOutlinedText(g, this.getTruncatedTitle(width - 6),
                                         Theme.backgroundColor, Theme.highlightColor,
                                          width / 2, y + ScrollableMenu.getIndent(),
                                          Graphics.HCENTER | Graphics.TOP);

        int arrowSize = getFontHeight() / 2;

        if (leftArrow) {
            TextUtil.drawArrow(g, x + arrowSize, y + 1 + arrowSize, arrowSize,
                                              0xFF0000, Canvas.LEFT);
        }

        if (rightArrow) {
            TextUtil.drawArrow(g, width - arrowSize, y + 1 + arrowSize, arrowSize, 0xFF0000, Canvas.RIGHT);
        }


    }

    public static Font getTitleFont() {
        return Fonts.getTitleFont();
    }

    /** Adds an empty item, not selectable, w wide and h high. */
    public final void addSpacer(int w, int h) {
        TextUtil.addSpacer(this, w, h);
    }

    public final void addGap(int h) {

        // The empty item fills the width left of the scroll bar and is h high.
        this.addSpacer(Yamee.getCanvas().getWidth() - getScrollBarWidth(), h);
    }

    public final void closeMenus() {

        // Both side menus are closed, and a full redraw is forced.
        if (super.leftMenu != null)
        	super.leftMenu.close();
        if (super.rightMenu != null)
        	super.rightMenu.close();
        super.repaintNeeded = true;
    }


    /** Offsets the pointer position by the title height. */
    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y - titleHeight(title));
    }

    /** Asks for a full repaint. */
    public void refresh() {
        // MainCanvas.paint redraws the title and body when this flag is set.
        super.repaintNeeded = true;
    }


    /** Puts an empty message on the canvas's ticker. */
    public void updateTicker() {
        Yamee.getCanvas().postMessage("", "");
    }


}
