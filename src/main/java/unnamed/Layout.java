package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scroll bar of a ScrollableMenu, and the frame around it when the menu pops up. offset is the
 * frame size: 0, the default, draws no frame; PopupMenu sets 9.
 */
public final class Layout {
    public int offset;
    /**
     * The thumb as last painted, in the menu's coordinates. A tap above or below it pages.
     */
    public ClipRect area;
    private ScrollableMenu menu;
    // Top left of the item area, from the last paint; paintThumb's coordinates start there.
    private int originX;
    private int originY;

    public Layout(ScrollableMenu menu) {
        this.menu = menu;
        offset = 0;
        area = new ClipRect();
    }

    /**
     * The width kept free for the bar at the right of the items.
     */
    public static int scrollBarWidth() {
        return 5;
    }

    /**
     * Inset of one side of the menu; side is Graphics.LEFT, RIGHT, TOP or BOTTOM. Every side gets
     * the frame, offset / 3; the right and bottom also get a shadow as wide. Offset 9 gives 3 left
     * and top, 6 right and bottom.
     */
    public int scale(int side) {
        int frame = offset / 3;
        if (side == Graphics.RIGHT || side == Graphics.BOTTOM) {
            return frame * 2;
        }
        return frame;
    }

    /**
     * Paints the shadow and the frame around bounds, leaving the inside to the menu.
     */
    public void paint(Graphics g, ClipRect bounds) {
        originX = bounds.clipX + scale(Graphics.LEFT);
        originY = bounds.clipY + scale(Graphics.TOP);
        if (offset == 0) {
            return;
        }
        int frame = offset / 3;
        int w = bounds.clipWidth - frame;
        int h = bounds.clipHeight - frame;
        // The shadow sits one frame width down and right of the frame.
        g.setColor(Theme.mutedColor);
        g.fillRect(bounds.clipX + frame, bounds.clipY + frame, w, h);
        g.setColor(Theme.selectionColor);
        g.fillRect(bounds.clipX, bounds.clipY, w, h);
        g.setColor(Theme.buttonColor);
        g.drawRect(bounds.clipX + frame - 1, bounds.clipY + frame - 1,
                w - frame * 2 + 1, h - frame * 2 + 1);
        TextUtil.drawBevel(g, Theme.mutedColor, bounds.clipX, bounds.clipX + w - 1,
                bounds.clipY, bounds.clipY + h - 1);
    }

    /**
     * Paints the track down the right edge of the viewport and the thumb from top to bottom
     * percent of it. g is translated to the item area. area keeps the thumb.
     */
    public void paintThumb(Graphics g, int top, int bottom) {
        int width = scrollBarWidth();
        int x = menu.viewport.clipWidth - width;
        int trackHeight = menu.viewport.clipHeight;
        int thumbY = trackHeight * top / 100;
        int thumbHeight = Math.max(trackHeight * bottom / 100 - thumbY, 3);
        g.setColor(Theme.buttonColor);
        g.fillRect(x + 1, 0, width - 1, trackHeight);
        g.setColor(Theme.selectionColor);
        g.fillRect(x + 1, thumbY, width - 1, thumbHeight);
        g.setColor(Theme.accentColor);
        g.drawRect(x + 1, thumbY, width - 2, thumbHeight - 1);
        area.clipX = originX + x + 1;
        area.clipY = originY + thumbY;
        area.clipWidth = width - 1;
        area.clipHeight = thumbHeight;
    }
}
