package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

public final class ImageCheckItem extends TextItem2 {
    private boolean checkable;
    public static int gap = 5;
    public boolean checked;
    public Font labelFont;
    public int iconSize;
    private int rightLimit;
    private String[] lines;
    private Image icon;
    private Image badge;

    private ImageCheckItem(String str) {
        super(str);
        checkable = false;
        checked = false;
        labelFont = Fonts.getDefault();
        // getWidth returns this rather than the measured width while it is above -1.
        rightLimit = Yamee.getCanvas().getWidth() - 1;
        layout();
    }

    public ImageCheckItem(String str, Image img) {
        this(str);
        icon = img;
        // Runs again because the call from this(str) saw no icon.
        layout();
    }

    public ImageCheckItem(String str, Image img, boolean isCheckable) {
        this(str);
        icon = img;
        checkable = isCheckable;
        layout();
    }

    /**
     * Width is the box (iconSize + 1), the text, a gap, then the icon plus a gap. Height is the
     * larger of font + 2 and icon + 2. A 16 px font gives iconSize 12 and height 18.
     */
    private void layout() {
        iconSize = labelFont.getHeight() - 4;
        width = iconSize + 1 + TextUtil.defaultTextWidth(text) + gap;
        height = labelFont.getHeight() + 2;
        if (icon != null) {
            width += icon.getWidth() + gap;
            height = Math.max(height, icon.getHeight() + 2);
        }
    }

    public final int getWidth() {
        if (rightLimit > -1) {
            return rightLimit;
        }
        return width;
    }

    /**
     * FIRE toggles only checkable items, and the result says whether the key was used.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (Canvas.FIRE == gameAction && checkable) {
            checked = !checked;
            return true;
        }
        return false;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, TextItem2 focusedItem) {
        if (this == focusedItem) {
            g.setColor(Theme.accentColor);
            g.fillRect(x, y, w, h);
        }
        paintIcon(g, x, y);
        paintText(g, x + 5 + iconSize + ImageCheckItem.gap, y);
        if (badge != null) {
            // The badge follows the text after a gap, centred in the item height.
            g.drawImage(badge, x + 5 + iconSize + ImageCheckItem.gap + labelFont.stringWidth(text) + gap,
                    y + (this.height - badge.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        if (checkable) {
            // The box sits two box widths left of the right limit, centred in the item height.
            TextUtil.drawCheckBox(g, this.getWidth() - iconSize * 2, y + (this.height - iconSize) / 2, iconSize, checked, true);
        }
    }

    private void paintText(Graphics g, int x, int y) {
        g.setFont(labelFont);
        g.setColor(Theme.shadowColor);
        if (lines == null) {
            // Without wrapped lines, the text is one line centred vertically.
            TextUtil.drawText(g, text, x, y + (this.height - labelFont.getHeight()) / 2);
            return;
        }
        int lineY = y;
        for (int i = 0; i < lines.length; i++) {
            TextUtil.drawText(g, lines[i], x, lineY);
            lineY += labelFont.getHeight();
        }
    }

    /**
     * A second small icon drawn right after the text, such as the contact list's working icon.
     */
    public final void setBadge(Image img) {
        badge = img;
        // The row grows by the badge as it does for the icon.
        width += badge.getWidth() + gap;
        height = Math.max(height, badge.getHeight() + 2);
    }

    private void paintIcon(Graphics g, int x, int y) {
        g.drawImage(icon, x, y + (this.height - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
