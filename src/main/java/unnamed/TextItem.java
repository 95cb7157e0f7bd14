/*
 * A checkable label item that measures its text, and an optional icon, for one-line layout, or
 * wraps the text to a fixed width once setWrapWidth is called. FIRE toggles checked; subclasses
 * draw the item in paintItem, and paint renders the wrapped lines or the single line with its
 * icon.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TextItem extends TextItem2 {

public static int gap =
5;

public int textColor =
0x0;

public boolean checked =
false;

public
Font labelFont =
Fonts.getSmallFont();

public int textOffset;

/**
 * -1 means no fixed width, so getWidth returns the measured width.
 */
private int fixedWidth = -1;

private
String[] lines;

private
Image icon;

public
TextItem(String text) {
super(text);
layout();
}

public
TextItem(String label, int color) {
this(label);
this.textColor = color;
}

/**
 * Example: font height 16 and text width 50 give textOffset 12 and width 12 + 1 + 50 + 5 = 68. An
 * icon adds its width plus gap and can raise the height.
 */
private
void layout() {
int textWidth = TextUtil.defaultTextWidth(this.text);
textOffset = this.labelFont.getHeight() - 4;
width = textOffset + 1 + textWidth + gap;
this.height = this.labelFont.getHeight();
if (icon != null) {
width += icon.getWidth() + gap;
height = Math.max(height, icon.getHeight());
}

}

public final
int getWidth() {
if (this.fixedWidth > -1) {
return this.fixedWidth;
}
else {
return this.width;
}
}

public final
void setWrapWidth(int wrapWidth) {
this.fixedWidth = wrapWidth;
// Wraps within the same textOffset, 1 and gap reserve that layout adds to the width; height is the
// line count times the font height, at least one line.
lines = TextUtil.wrapText(this.labelFont, this.text, wrapWidth - gap - 1 - textOffset);
this.height = Math.max(lines.length, 1) * this.labelFont.getHeight();
}

/**
 * Measures the new text as the constructor does, and wraps it again when setWrapWidth has run.
 */
public final
void setText(String text) {
super.setText(text);
layout();
if (lines != null) {
setWrapWidth(fixedWidth);
}
}

public final
boolean handleKey(int keyCode, int gameAction) {
// FIRE toggles the check mark and consumes the key.
if (Canvas.FIRE == gameAction) {
this.checked = !this.checked;
return true;
}
else {
return false;
}
}

public abstract
void paintItem(Graphics g, int x, int y, int width, int height, TextItem2 selectedItem);

public final
void paint(Graphics g, int x, int y) {

g.setFont(this.labelFont);
g.setColor(this.textColor);

if (lines != null) {
int lineY = y;
for (int i = 0; i < lines.length; i++) {
TextUtil.drawText(g, lines[i], x, lineY);
lineY += this.labelFont.getHeight();
}
return;
}
TextUtil.drawText(g, this.text, x, y + (this.height - this.labelFont.getHeight()) / 2);
if (icon != null) {
int iconX = x + (TextUtil.stringWidth(this.labelFont, this.text) + gap);
TextUtil.drawImage(g, icon, iconX, y + (this.height - icon.getHeight()) / 2);
}

}

public final
int getTextY(int offset) {
int lineHeight;

if (lines != null && lines.length > 1) {
lineHeight = this.labelFont.getHeight();
}
else {
lineHeight = this.height;
}
// Example: line height 16 and textOffset 12 shift the offset by 2 - 1 = 1.
offset += ((lineHeight - this.textOffset) / 2) - 1; return offset;
}

}
