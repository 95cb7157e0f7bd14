/*
 * Draws a check box in front of the inherited text. The box is textOffset pixels on a side and is
 * drawn by TextUtil from checked and enabled. The focused item gets three nested frames around its
 * box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckItem extends TextItem implements Checkable {
    public boolean enabled;

    public CheckItem(String str, int color) {
        super(str, color);
        // Items start enabled. This flag is passed to the box separately from checked.
        enabled = true;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * The text starts after the box: 1 pixel of margin, plus font height minus 4, plus the shared
     * gap. A 16 px font with gap 5 puts the text 18 px right of x.
     */
    public final void paintItem(Graphics g, int x, int y, int w, int h, TextItem2 focusedItem) {
        paintCheckBox(g, x, y, this == focusedItem);
        super.paint(g, x + 1 + (font.getHeight() - 4) + TextItem.gap, y);
    }

    private void paintCheckBox(Graphics g, int x, int y, boolean focused) {
        int boxY = super.getTextY(y);
        TextUtil.drawCheckBox(g, x + 1, boxY + 1, textOffset, checked, this.enabled);
        if (focused) {
            g.setColor(5673456);
            g.drawRect(x + 1, boxY + 1, textOffset, textOffset);
            g.setColor(8498416);
            g.drawRect(x, boxY, textOffset + 2, textOffset + 2);
            g.setColor(14017789);
            g.drawRect(x - 1, boxY - 1, textOffset + 4, textOffset + 4);
        }
    }
}
