/*
 * Stores a clip rectangle as plain ints, so a caller can save the clip of a Graphics with
 * fromGraphics, change it, and put it back with applyClip. equals and hashCode compare by value,
 * so two rectangles with the same four numbers match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipRect {
    public int clipX = 0;
    public int clipWidth = 0;
    public int clipY = 0;
    public int clipHeight = 0;

    public ClipRect() {}

    public ClipRect(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static ClipRect fromGraphics(Graphics g) {
        return new ClipRect(
                g.getClipX(),
                g.getClipY(),
                g.getClipWidth(),
                g.getClipHeight());
    }

    public static void applyClip(Graphics g, ClipRect clip) {
        g.setClip(clip.clipX, clip.clipY, clip.clipWidth, clip.clipHeight);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ClipRect other = (ClipRect)obj;
        return other.clipX == clipX &&
            other.clipY == clipY &&
            other.clipWidth == clipWidth &&
            other.clipHeight == clipHeight;
    }

    public final ClipRect copy() {
        return new ClipRect(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Folds the fields in the order x, width, y, height: for x=1, y=2, width=3, height=4 the
     * result is 29*(29*(29*1+3)+2)+4 = 26974.
     */
    public final int hashCode() {
        return 29 * (29 * (29 * clipX + clipWidth) + clipY) + clipHeight;
    }
}
