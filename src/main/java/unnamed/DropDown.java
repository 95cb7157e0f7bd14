/*
 * A list-selection item that shows only the chosen string when collapsed and stacks every option
 * in rows when expanded. FIRE toggles expansion, and UP and DOWN move the selection with
 * wraparound while expanded. The height comes from the font's row height times the visible row
 * count plus padding. refresh copies that height into the inherited field, invalidates the owning
 * menu and asks the canvas to repaint. Painting draws a frame whose style depends on whether this
 * item is the focused one, then the text, then a down arrow.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DropDown extends TextItem2 {
    private String[] items;
    public int selected = 0;
    public boolean expanded = false;

    /**
     * Relies on selected staying within the bounds of items; handleKey wraps it, but writes to the
     * public field are unchecked.
     */
    public final String getSelected() {
	return items[selected];
    }

    private Font itemFont = Fonts.getDefault();

    /**
     * Declared after itemFont so this initializer reads the font already set.
     */
    private int itemHeight = itemFont.getHeight();

    public final Font getFont() {
	return itemFont;
    }

    /**
     * Example: with itemHeight 16 and 3 items, expanded gives 16*3+10 = 58 and collapsed gives
     * 16+10 = 26.
     */
    public final int getHeight() {
	return itemHeight
		* (expanded ? items.length
			: 1) + 10;
    }

    /**
     * Keeps itemHeight in step with the new font, but the stored height field only changes when
     * refresh runs.
     */
    public final void setFont(Font font) {
	itemFont = font;
	itemHeight = itemFont.getHeight();
    }

    public ScrollableMenu controller;
    private MainCanvas canvas;

    public DropDown(int width, String[] options, MainCanvas can,
	    ScrollableMenu sm) {
	// The superclass receives the first option as its text, so options needs at least one element.
	super(options[0]);
	this.width = width;
	canvas = can;
	controller = sm;
	items = options;
    }

    public final void paintItem(Graphics g, int X, int Y, int W,
	    int H, TextItem2 selectedItem) {
	g.setColor(0xffffff);
	g.fillRect(X + 3, Y + 3, W - 4, H - 4);

	// The focused item gets a multi-ring highlighted frame, and any other item gets a plain inset
	// frame.
	if (this != selectedItem) {
	    final int bottom = Y + H - 1, top = Y + 1, right = X + W - 1, left = X + 1;
	    g.setColor(11776947);
	    g.drawLine(right, top, right, bottom);
	    g.drawLine(left, bottom, right, bottom);
	    g.setColor(8421504);
	    g.drawLine(left, top, right, top);
	    g.drawLine(left, top, left, bottom);

	    g.setColor(15198183);
	    int innerBottom = Y + H - 2, innerTop = Y + 2, innerRight = X + W - 2, innerLeft = X + 2;
	    g.drawLine(innerLeft, innerTop, innerRight, innerTop);
	    g.drawLine(innerLeft, innerTop, innerLeft, innerBottom);

	    g.setColor(14277081);
	    g.drawLine(innerLeft, innerTop, innerLeft, innerTop);
	} else {
	    g.setColor(5673456);
	    g.drawRect(X + 1, Y + 1, W - 2, H - 2);

	    g.setColor(8498416);
	    g.drawRect(X, Y, W, H);
	    TextUtil.drawBevel(g, 10271984, X, X + W, Y, Y + H);

	    g.setColor(14017789);
	    g.drawRect(X - 1, Y - 1, W + 2, H + 2);
	    TextUtil.drawDoubleBevel(g, 14937340, 15791356, X - 1, X + W + 1, Y - 1, Y + H + 1);

	    g.setColor(14017789);
	    int innerBottom = Y + H - 2, innerTop = Y + 2, innerRight = X + W - 2, innerLeft = X + 2;
	    g.drawLine(innerLeft, innerTop, innerRight, innerTop);
	    g.drawLine(innerLeft, innerTop, innerLeft, innerBottom);

	    g.setColor(12506617);
	    g.drawLine(innerLeft, innerTop, innerLeft, innerTop);
	}

	g.setFont(itemFont);

	int textY = Y + 5;

	// Rows start at Y+5 and advance by itemHeight, and the selected row is filled with a highlight
	// behind white text.
	if (expanded) {
	    for (int i = 0; i < items.length; i++) {
		if (i == selected) {
		    g.setColor(5673456);
		    g.fillRect(X, textY, W, itemHeight);

		    g.setColor(0xffffff);
		} else
		    g.setColor(0x0);

		// Truncation uses the item's own width field minus 15, not the painted W.
		TextUtil.drawText(g, TextUtil.truncate(
			items[i], itemFont, width - 15),
			X + 5, textY);

		textY += itemHeight;
	    }
	} else {
	    g.setColor(Theme.shadowColor);

	    TextUtil.drawText(g, TextUtil.truncate(
		    items[selected], itemFont, width - 15),
		    X + 5, textY);
	}

	// arrow marker at the right edge of the first row
	int arrowSize = itemHeight/2;
	// Centres the arrow on the first row: with itemHeight 16, arrowSize is 8 and the arrow sits at
	// Y+9.
	TextUtil.drawArrow(g, X + W - 10, Y + 1
		+ arrowSize, arrowSize, 0,
		Canvas.DOWN);
    }

    /**
     * Must run after expanded changes so that the menu lays itself out again with the new height.
     */
    public final void refresh() {
	height = getHeight();
	controller.invalidate();
	canvas.repaintNeeded = true;
	canvas.repaint();
    }

    public final boolean handleKey(int keyCode, int gameAction) {
	// A list with a single option never expands, so FIRE on it falls through and returns false.
	if (gameAction == Canvas.FIRE && items.length > 1) {
	    expanded = !expanded;
	    refresh();
	    return true;
	}
	// Wraps around, e.g. with 3 items UP from 0 gives -1 and then 2; only a repaint is requested
	// because the height is unchanged.
	if (gameAction == Canvas.UP && expanded) {
	    selected--;
	    if (selected < 0)
		selected = items.length - 1;
	    canvas.repaintNeeded = true;
	    canvas.repaint();
	    return true;
	} else if (gameAction == Canvas.DOWN && expanded) {
	    selected++;
	    if (selected >= items.length)
		selected = 0;
	    canvas.repaintNeeded = true;
	    canvas.repaint();
	    return true;
	}

	// Returning false lets the caller handle keys this item doesn't consume, such as UP and DOWN
	// while collapsed.
	return false;
    }
}
