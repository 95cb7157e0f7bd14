package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SubMenuItem extends TextItem2 {
    private Image icon;
    public PopupMenu subMenu;
    public boolean expanded;

    public SubMenuItem(String str) {
        this(str, false);
    }

    public SubMenuItem(String str, PopupMenu popup) {
        this(str, popup, false);
    }

    private SubMenuItem(String str, boolean disabled) {
        super(str);
        expanded = false;
        selectable = !disabled;
    }

    private SubMenuItem(String str, PopupMenu popup, boolean disabled) {
        this(str, disabled);
        subMenu = popup;
    }

    public final int getHeight() {
        // "\u0001-" marks a separator entry
        if ("\u0001-".equals(text)) {
            return Math.max(5, font.getHeight() / 3);
        }
        int height = Math.max(font.getHeight() + 2, getArrowWidth());
        if (icon != null) {
            height = Math.max(height, icon.getHeight() + 2);
        }
        return height;
    }

    private static int getArrowWidth() {
        return 13;
    }

    public final void setWidth(int w) {
        width = w;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, TextItem2 item) {
        int color;
        g.setColor(item != this ? Theme.lightColor : (expanded ? Theme.linkColor : Theme.errorColor));
        if (g.getColor() != 16777215) {
            g.fillRect(x, y, w, h);
        }
        int height = getHeight();
        if ("\u0001-".equals(text)) {
            g.setColor(Theme.warnColor);
            int offset = height / 2;
            g.drawLine(x + offset, y + offset, x + w - offset - 1, y + offset);
            return;
        }
        g.setFont(font);
        if (item != this) {
            color = expanded || !selectable ? Theme.mutedColor : Theme.warnColor;
        } else {
            color = Theme.whiteColor;
        }
        g.setColor(color);
        if (subMenu != null) {
            TextUtil.drawArrow(g, x + w - 5 - getArrowWidth() / 2 - 1, y + height / 2, 5, g.getColor(), Canvas.RIGHT);
        }
        int textX = x + 5;
        String itemText;
        if ((itemText = text) != null) {
            int maxTextWidth = w - 10;
            if (subMenu != null) {
                maxTextWidth -= getArrowWidth();
            }
            if (icon != null) {
                maxTextWidth -= icon.getWidth();
            }
            if (maxTextWidth < TextUtil.stringWidth(font, itemText)) {
                itemText = TextUtil.truncate(itemText, font, maxTextWidth);
            }
            TextUtil.drawText(g, itemText, textX, y + (height - font.getHeight()) / 2);
            textX += TextUtil.stringWidth(font, itemText) + 5;
        }
        if (icon != null) {
            TextUtil.drawImage(g, icon, textX, y + (height - icon.getHeight()) / 2);
            textX += icon.getWidth();
        }
    }
}
