package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text measuring, clipping and wrapping, and the small drawing helpers the widgets share.
 */
public final class TextUtil {

    public static int stringWidth(Font f, String s) {
        return f.stringWidth(s);
    }

    /**
     * Width in the default font.
     */
    public static int defaultTextWidth(String s) {
        return Fonts.getDefault().stringWidth(s);
    }

    /**
     * Clips without an ellipsis: s itself when it fits, else its longest prefix that fits. Callers
     * that want dots add them.
     */
    public static String truncate(String s, Font f, int width) {
        return truncate(s, f, width, "");
    }

    /**
     * s itself when it fits. Otherwise the longest prefix that still fits with tail after it, then
     * tail: "Yahoo ID : " in a narrow column with tail ":" gives e.g. "Yahoo I:".
     */
    public static String truncate(String s, Font f, int width, String tail) {
        if (f.stringWidth(s) <= width) {
            return s;
        }
        int room = width - f.stringWidth(tail);
        int end = s.length();
        while (end > 0 && f.substringWidth(s, 0, end) > room) {
            end--;
        }
        return s.substring(0, end) + tail;
    }

    /**
     * Same as the four argument form without a line limit.
     */
    public static String[] wrapText(Font f, String s, int width) {
        return wrapText(f, s, width, -1);
    }

    /**
     * Splits s into lines no wider than width. '\n' always breaks, lines break after the last space
     * that fits, and a word wider than the line is split where it overflows. Every line holds at
     * least one character. maxLines -1 means no limit; otherwise only the first maxLines lines are
     * returned.
     */
    public static String[] wrapText(Font f, String s, int width, int maxLines) {
        Vector lines = new Vector();
        int start = 0;
        int len = s.length();
        while (start <= len) {
            int lineEnd = s.indexOf('\n', start);
            if (lineEnd < 0) {
                lineEnd = len;
            }
            // One paragraph, broken into lines that fit.
            int pos = start;
            do {
                int end = pos;
                int lastSpace = -1;
                while (end < lineEnd && f.substringWidth(s, pos, end + 1 - pos) <= width) {
                    if (s.charAt(end) == ' ') {
                        lastSpace = end;
                    }
                    end++;
                }
                int next = end;
                if (end < lineEnd) {
                    if (s.charAt(end) == ' ') {
                        // The overflow is a space: break there and drop it.
                        next = end + 1;
                    } else if (lastSpace >= pos) {
                        // Break at the last space that fit; the space itself is dropped.
                        end = lastSpace;
                        next = lastSpace + 1;
                    } else if (end == pos) {
                        end = pos + 1;
                        next = end;
                    }
                }
                lines.addElement(s.substring(pos, end));
                pos = next;
            } while (pos < lineEnd);
            start = lineEnd + 1;
        }
        int count = lines.size();
        if (maxLines != -1 && count > maxLines) {
            count = maxLines;
        }
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Draws the lines from x, y down, one font height apart, when g is not null. Returns the width
     * of the widest line and the height of them all; with g null it only measures.
     */
    public static int[] drawLines(Graphics g, Font f, String[] lines, int x, int y) {
        int[] size = new int[2];
        for (int i = 0; i < lines.length; i++) {
            if (g != null) {
                g.drawString(lines[i], x, y + size[1], Graphics.TOP | Graphics.LEFT);
            }
            size[0] = Math.max(size[0], f.stringWidth(lines[i]));
            size[1] += f.getHeight();
        }
        return size;
    }

    public static void drawText(Graphics g, String s, int x, int y) {
        drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    /**
     * s in outlineColor shifted one pixel each way, then in textColor on top.
     */
    public static void drawOutlinedText(Graphics g, String s, int outlineColor, int textColor,
            int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Filled triangle centred on cx, cy pointing towards a Canvas game action (UP, DOWN, LEFT,
     * RIGHT). It is 2 * size long across the direction and size deep along it.
     */
    public static void drawArrow(Graphics g, int cx, int cy, int size, int color, int direction) {
        int half = size / 2;
        g.setColor(color);
        switch (direction) {
        case Canvas.UP:
            g.fillTriangle(cx - size, cy + half, cx + size, cy + half, cx, cy - half);
            break;
        case Canvas.DOWN:
            g.fillTriangle(cx - size, cy - half, cx + size, cy - half, cx, cy + half);
            break;
        case Canvas.LEFT:
            g.fillTriangle(cx + half, cy - size, cx + half, cy + size, cx - half, cy);
            break;
        case Canvas.RIGHT:
            g.fillTriangle(cx - half, cy - size, cx - half, cy + size, cx + half, cy);
            break;
        }
    }

    /**
     * A size by size box with a white inside. The border is dark when enabled and grey when not;
     * a checked box gets a tick.
     */
    public static void drawCheckBox(Graphics g, int x, int y, int size, boolean checked, boolean enabled) {
        g.setColor(0xffffff);
        g.fillRect(x, y, size, size);
        g.setColor(enabled ? 0x404040 : 0xa0a0a0);
        g.drawRect(x, y, size, size);
        if (checked) {
            // The tick runs down from a third of the way in, then up to the top right corner.
            int midX = x + size / 3 + 1;
            int bottom = y + size - 2;
            for (int i = 0; i < 2; i++) {
                g.drawLine(x + 2, y + size / 2 + i, midX, bottom + i - 1);
                g.drawLine(midX, bottom + i - 1, x + size - 2, y + 2 + i);
            }
        }
    }

    /**
     * Softens the corners of the rectangle from x1, y1 to x2, y2: its four corner pixels in color.
     */
    public static void drawBevel(Graphics g, int color, int x1, int x2, int y1, int y2) {
        g.setColor(color);
        g.drawLine(x1, y1, x1, y1);
        g.drawLine(x2, y1, x2, y1);
        g.drawLine(x1, y2, x1, y2);
        g.drawLine(x2, y2, x2, y2);
    }

    /**
     * A rounder corner: the corner pixels in cornerColor, and the pixel next to each corner along
     * both edges in edgeColor.
     */
    public static void drawDoubleBevel(Graphics g, int cornerColor, int edgeColor, int x1, int x2, int y1, int y2) {
        g.setColor(edgeColor);
        g.drawLine(x1 + 1, y1, x1 + 1, y1);
        g.drawLine(x1, y1 + 1, x1, y1 + 1);
        g.drawLine(x2 - 1, y1, x2 - 1, y1);
        g.drawLine(x2, y1 + 1, x2, y1 + 1);
        g.drawLine(x1 + 1, y2, x1 + 1, y2);
        g.drawLine(x1, y2 - 1, x1, y2 - 1);
        g.drawLine(x2 - 1, y2, x2 - 1, y2);
        g.drawLine(x2, y2 - 1, x2, y2 - 1);
        drawBevel(g, cornerColor, x1, x2, y1, y2);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Adds an empty, unselectable item of w by h to the page: a spacer.
     */
    public static void addSpacer(TitledPage page, int w, int h) {
        page.addItem(new TextItem2(page, w, h));
    }
}
