/*
 * Shows a block of text wrapped to a width, one line per font height, with each line anchored
 * left, right or centre. Until setWidth runs, the whole text is one unwrapped line. setWidth wraps
 * it and, when textColor and highlightColor differ, finds the last line of the first paragraph so
 * paintItem can draw lines up to it in highlightColor. getHeight and getWidth report the wrapped
 * size, and fixedWidth overrides the width.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

public final class WrappedTextItem extends TextItem2 {
    /**
     * A value of -1 means no background is painted; the constructors set it to -1 and nothing here
     * changes it.
     */
    private int backgroundColor;
    public int textColor;
    public int highlightColor;
    public String[] lines;
    public int highlightLine;
    public int alignment;
    public int fixedWidth;
    public int padding;

    public WrappedTextItem(String str) {
        super(str, Fonts.getDefault());
        backgroundColor = -1;
        alignment = Graphics.LEFT;
        fixedWidth = -1;
        padding = 0;
        initialize(0, false);
    }

    public WrappedTextItem(String str, int width) {
        super(str, Fonts.getDefault());
        backgroundColor = -1;
        alignment = Graphics.LEFT;
        fixedWidth = -1;
        padding = 0;
        initialize(0, false);
        setWidth(width);
    }

    public WrappedTextItem(String str, Font theFont) {
        super(str, theFont);
        backgroundColor = -1;
        alignment = Graphics.LEFT;
        fixedWidth = -1;
        padding = 0;
        initialize(0, false);
    }

    /**
     * width and height hold the item's measured size. Until setWidth runs, width is the unwrapped
     * text width and the whole text is one line.
     */
    private void initialize(int color, boolean isSelectable) {
        textColor = color;
        highlightColor = color;
        selectable = isSelectable;
        lines = new String[1];
        lines[0] = text;
        highlightLine = 0;
        width = TextUtil.stringWidth(font, text);
        height = font.getHeight();
    }

    public final int getHeight() {
        if (text.length() == 0) {
            return super.getHeight();
        }
        // An empty text keeps the superclass height; otherwise the item is at least one font
        // height per wrapped line.
        return Math.max(super.getHeight(), font.getHeight() * (lines == null ? 1 : lines.length));
    }

    public final void setTextColor(int color) {
        textColor = color;
        highlightColor = color;
    }

    public final void paintItem(
            Graphics g,
            int x,
            int y,
            int width,
            int height,
            TextItem2 focusedItem) {
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, Yamee.getCanvas().getWidth(), getHeight());
        }
        if (this == focusedItem && selectable) {
            g.setColor(Theme.accentColor);
            g.fillRect(x, y, Yamee.getCanvas().getWidth(), getHeight());
        }
        g.setFont(font);
        x += 1;
        int textX = x;
        // The anchor sits at the right edge, after the left padding, or at the centre.
        if (alignment == Graphics.RIGHT) {
            textX += width;
        } else if (alignment == Graphics.LEFT) {
            textX += padding;
        } else {
            textX += width / 2;
        }
        int textY = y + padding;
        for (int i = 0; i < lines.length; i++) {
            // Lines with an index up to highlightLine use highlightColor, and later lines use
            // textColor.
            g.setColor(i > highlightLine ? textColor : highlightColor);
            TextUtil.drawText(g, lines[i], textX, textY, Graphics.TOP | alignment);
            textY += font.getHeight();
        }
    }

    public final int getWidth() {
        if (fixedWidth > -1) {
            return fixedWidth;
        }
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
        // Wraps to getWidth rather than the argument, so a fixedWidth above -1 wins; padding is
        // taken off both sides.
        lines = TextUtil.wrapText(font, text, getWidth() - padding * 2);
        if (textColor != highlightColor) {
            // Lines up to the end of the first paragraph use the highlight color
            String firstParagraph = text;
            int newlinePos;
            if ((newlinePos = text.indexOf(10)) > -1) {
                firstParagraph = firstParagraph.substring(0, newlinePos);
            }
            int w = 0;
            for (int i = 0; i < lines.length; i++) {
                w += TextUtil.stringWidth(font, lines[i]);
                if (w >= TextUtil.stringWidth(font, firstParagraph)) {
                    highlightLine = i;
                    break;
                }
            }
        }
        // An empty wrap result still counts as one line, so the height never drops below one font
        // height plus padding.
        height = Math.max(lines.length, 1) * font.getHeight() + padding * 2;
    }
}
