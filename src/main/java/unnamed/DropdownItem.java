/*
 * A list row that shows the chosen string from a fixed option array and, when opened with FIRE,
 * grows to show every option with the chosen one highlighted. computeHeight counts one line when
 * collapsed and every option when expanded. refreshLayout stores that height, has the parent list
 * lay out again and repaints the screen. While the row is expanded, UP and DOWN wrap the chosen
 * index around the array and only repaint, since the height stays the same. paint reads the
 * expanded flag and selectedIndex on each call, so any change shows on the next repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * List item showing one of several options; FIRE expands it into a list to choose from.
 */
public final class DropdownItem extends ListItem {

    private ScreenCanvas screen;
    private String[] options;
    private int itemHeight;
    public ListScreen parentList;
    private Font font = Fonts.defaultFont();

    /** Index of the chosen option. */
    public int selectedIndex = 0;

    /** Whether all options are shown. */
    public boolean expanded = false;

    public DropdownItem(int width, String[] options,
                        ScreenCanvas screen, ListScreen parentList) {
        // The first option is the initial label, so the array must hold at least one element or
        // construction fails with an index error.
        super(options[0]);
        itemHeight = font.getHeight();
        this.width = width;
        this.screen = screen;
        this.parentList = parentList;
        this.options = options;
    }

    public final String getSelectedOption() {

        return options[selectedIndex];
    }

    public final Font getFont() {
        return font;
    }

    /**
     * Height is the number of visible lines times the font line height plus ten pixels of padding;
     * with a 12-pixel font, three options give 46 when expanded and 22 when collapsed.
     */
    public final int computeHeight() { final int lines = expanded ? options.length : 1;
        return lines * itemHeight + 6 + 4; }

    public final void setFont(Font font) {
        this.font = font;
        // Only the line height follows the new font here; the stored height changes only when
        // refreshLayout runs.
        itemHeight = this.font.getHeight();
    }

    /* ── painting ────────────────────────────────────── */

    /** Draws the border (highlighted when selected), the option text(s) and the arrow. */
    public final void paint(Graphics g, int x, int y, int w, int h, ListItem selected) {
		g.setColor(16777215);
        g.fillRect(x + 3, y + 3, w - 4, h - 4);
        // An unselected row gets a flat bevelled border inside its bounds. The selected row's
        // frame and gradient reach one pixel outside x, y, w and h.
        if (this != selected) {
            int bottom = y + h - 1;
            int top = y + 1;
            int right = x + w - 1;
            int left = x + 1;
            g.setColor(11776947);
            g.drawLine(right, top, right, bottom);
            g.drawLine(left, bottom, right, bottom);
            g.setColor(8421504);
            g.drawLine(left, top, right, top);
            g.drawLine(left, top, left, bottom);
            g.setColor(15198183);
            int innerBottom = y + h - 2;
            int innerTop = y + 2;
            int innerRight = x + w - 2;
            int innerLeft = x + 2;
            g.drawLine(innerLeft, innerTop, innerRight, innerTop);
            g.drawLine(innerLeft, innerTop, innerLeft, innerBottom);
            g.setColor(14277081);
            g.drawLine(innerLeft, innerTop, innerLeft, innerTop);
        } else {
            g.setColor(5673456);
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            g.setColor(8498416);
            g.drawRect(x, y, w, h);
            GraphicsUtil.drawShade(g, 10271984, x, x + w, y, y + h);
            g.setColor(14017789);
            g.drawRect(x - 1, y - 1, w + 2, h + 2);
            GraphicsUtil.drawGradient(g, 14937340, 15791356, x - 1, x + w + 1, y - 1, y + h + 1);
            g.setColor(14017789);
            int innerBottom = y + h - 2;
            int innerTop = y + 2;
            int innerRight = x + w - 2;
            int innerLeft = x + 2;
            g.drawLine(innerLeft, innerTop, innerRight, innerTop);
            g.drawLine(innerLeft, innerTop, innerLeft, innerBottom);
            g.setColor(12506617);
            g.drawLine(innerLeft, innerTop, innerLeft, innerTop);
        }
        g.setFont(font);
        int textY = y + 5;
        if (expanded) {
            for (int i = 0; i < options.length; i++) {
                if (i == selectedIndex) {
                    g.setColor(5673456);
                    g.fillRect(x, textY, w, itemHeight);
                    g.setColor(0xFFFFFF);
                } else g.setColor(0);
                // Truncation uses the item's width field rather than the w argument, keeping each
                // option 15 pixels narrower than the row.
                GraphicsUtil.drawString(g, GraphicsUtil.truncate(options[i], font, width - 15), x + 5, textY);
                textY += itemHeight;
            }
        } else {
            g.setColor(Colors.itemText);
            GraphicsUtil.drawString(g, GraphicsUtil.truncate(options[selectedIndex], font, width - 15), x + 5, textY);
        }
        // The down arrow's size is half a text line and it is placed 10 pixels from the right
        // edge; a 12-pixel font gives a size-6 arrow centred at y + 7.
        final int arrowSize = itemHeight / 2;
        GraphicsUtil.drawTriangle(g, x + (w - 10), y + 1 + arrowSize, arrowSize, 0, Canvas.DOWN);
    }

    /** Recomputes the height, relays out the parent list and repaints. */
    public final void refreshLayout() {
        height = computeHeight();
        parentList.layoutItems();
        screen.needsRepaint = true;
         screen.repaint();
    }

    /* ── key handling ────────────────────────────────── */

    /** FIRE toggles the option list; UP/DOWN move the choice while it is open. */
    public final boolean handleKeyAction(int keyCode, int action) {
        // With a single option FIRE is not consumed and returns false, so the key passes on and
        // the row never expands.
        if (action == Canvas.FIRE && options.length > 1) {
            expanded = !expanded;
            refreshLayout();
            return true;
        }
        if (action == Canvas.UP && expanded) {
            // Moving up from the first option wraps to the last, and moving down from the last
            // wraps to the first.
            if (--selectedIndex < 0) selectedIndex = options.length - 1;
            screen.needsRepaint = true;
             screen.repaint();
            return true;
        }
        if (action == Canvas.DOWN && expanded) {
            if (++selectedIndex >= options.length) selectedIndex = 0;
            screen.needsRepaint = true;
			 screen.repaint();
            return true;
        }
        // Any other key, including UP or DOWN while collapsed, is left for the caller to handle.
        return false;
    }
}
