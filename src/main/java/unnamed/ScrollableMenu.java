/*
 * Keeps a list of ItemSlot entries (each a TextItem2 with layout flags and bounds), lays them out
 * in rows, paints the part that falls inside a scrolling viewport, and routes keys and pointer
 * taps. Layout is lazy: mutators set layoutDirty, and paint, getContentWidth and getContentHeight
 * call computeBounds, which runs layoutItems once or twice. viewport.clipY is the scroll offset in
 * content coordinates; selection moves (selectAdjacent, moveFocus, scrollPage) shift it, and
 * clampScroll keeps it inside the content. The no-argument constructor creates neither scrollBar
 * nor viewport, so initialize must run before any layout or painting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class ScrollableMenu implements SkinOptions {

/**
 * Visible window in content coordinates: clipY is the scroll offset, and paint resets width and
 * height to the inner item area on every call.
 */
public ClipRect viewport =
null;

/**
 * -1 means no selection; paint then selects the first selectable item.
 */
public volatile int selectedIndex =
-1;


public volatile Vector items =
new Vector();

public int width;
public int height;

public int backgroundColor =
Theme.headerColor;

private
int softKeyColor =
0xdcdcdc;

public
boolean enabled =
true;

public int itemSpacing =
2;
public int sectionSpacing =
0;
public int margin =
0;

public
MainCanvas display;

public
PopupMenu leftMenu;
public
PopupMenu rightMenu;
public
Command leftCommand;
public
Command rightCommand;

public
CommandListener commandListener;

/**
 * Set by every mutator and cleared only at the end of a layoutItems pass that throws nothing, so a
 * failed pass is retried on the next paint.
 */
public
boolean layoutDirty =
true;

private
boolean shrinkHeight;
private
boolean shrinkWidth;

public
Layout scrollBar =
null;

/**
 * Outer area set by initialize or paintIn; layout starts from this rectangle.
 */
public
ClipRect bounds =
new ClipRect();

/**
 * Result of computeBounds: bounds, possibly shrunk to the content by setShrinkToFit.
 */
public
ClipRect contentBounds =
new ClipRect();

public
boolean pageScroll =
false;

public
boolean pixelScroll =
false;

public
boolean autoLayout =
true;

/**
 * Largest right edge reached by any wrapped item in the last layout; used only when shrinking
 * width.
 */
public int maxItemWidth =
0;

/**
 * Distance from the first row's top to the bottom of the last row, margins excluded.
 */
public int contentHeight =
0;

public
boolean wrapSelection =
false;

/**
 * Written by handleKey; dispatchKey returns it so callers learn whether the key was consumed.
 */
public
boolean keyHandled =
false;

public
boolean repaintNeeded;

public
ScrollableMenu(MainCanvas display, int width, int height) {
initialize(display, width, height);
}

public
ScrollableMenu() {
repaintNeeded =
true;
}

/**
 * The arguments come in the order width, height. The layout is not marked dirty here, so the
 * change only shows at the next relayout.
 */
public final
void setShrinkToFit(boolean width, boolean height) {
shrinkHeight =
height;
shrinkWidth =
width;
}

/**
 * scrollBar exists only after initialize.
 */
public
void setScrollBarOffset(int offset) {
scrollBar.offset =
offset;
invalidate();
}

public final
void setMargin(int margin) {
this.margin =
margin;
invalidate();
}

public final
void setLeftMenu(PopupMenu leftMenu) {
this.leftMenu =
leftMenu;
if (this.leftMenu != null) {
this.leftMenu.menuSide =
1;
}
}

public final
void setRightMenu(PopupMenu rightMenu) {
this.rightMenu =
rightMenu;
if (this.rightMenu != null) {
this.rightMenu.menuSide =
-1;
}
}

/**
 * A popup's enabled flag serves as its open state; handleKey sets it when the matching soft key is
 * pressed.
 */
public final
boolean hasOpenMenu() {
boolean open =
false;

if (
this.leftMenu != null && this.leftMenu.enabled || this.rightMenu != null && this.rightMenu.enabled) {
open =
true;
}
return open;
}

/**
 * Direction Graphics.TOP scans forward from the first item and Graphics.BOTTOM scans backward
 * from the last. Any other value, or no selectable item, returns -1.
 */
public final
int findSelectableFrom(int direction) {
int index =
-1;

if (direction == Graphics.TOP || direction == Graphics.BOTTOM) {
int start = direction == Graphics.TOP ? 0 : items.size() - 1;

int step =
(direction == Graphics.TOP ? 1 : -1);

// The two-sided bound lets both directions stop at the ends; with no items the backward start is
// -1 and the loop does not run.
for (int i = start;
i < items.size() && i >= 0; i += step) {

if (isSelectable(i)) {
index = i;
break;
}

}

}

return index;
}


public final
int findLast() {
return findSelectableFrom(Graphics.BOTTOM);
}

public final
int findFirst() {
return findSelectableFrom(Graphics.TOP);
}

public final
void initialize(MainCanvas display, int width, int height) {

this.display = display;
bounds.clipWidth =
width;
this.width =
width;

bounds.clipHeight =
height;
this.height =
height;

scrollBar =
new Layout(this);

viewport =
new ClipRect(0, 0, this.width, this.height);

repaintNeeded =
true;
}

public final
int itemCount() {
return items.size();
}

public final
void addItem(TextItem2 item, int flags) {
// Flag 2 starts a new row and flag 4 continues the current one (see layoutItems). When a caller
// gives neither, flag 2 is added, so addItem(item, 8) stores 10: a right-aligned item on its own
// row.
if ((flags & 4) == 0 && (flags & 2) == 0) {
flags |= 2;
}
synchronized (items) {
items.addElement(new ItemSlot(item, flags));
}
layoutDirty =
true;
}

/**
 * Unlike the two-argument form, this one also requests a repaint.
 */
public final
void addItem(TextItem2 item) {
addItem(item, 2);
repaintNeeded =
true;
}

/**
 * Inserts the entry at index as a new row. The selection stays on the item it was on.
 */
public final
void insertItem(TextItem2 item, int index, boolean repaint) {
synchronized (items) {
items.insertElementAt(new ItemSlot(item, 2), index);
// Inserted entries always get flag 2 (own row). An item selected at or after the insert point
// moves down one slot: with selection 3, inserting at 2 makes it 4.
if (selectedIndex >= index) {
selectedIndex++;
}
}
layoutDirty =
true;
if (repaint) {
repaintNeeded =
true;
}
}

public final
void insertItem(TextItem2 item, int index) {
insertItem(item, index, true);
}

public final
void removeItem(int index) {
removeItems(index, index);
}

/**
 * Removes the entries from first to last, both included. A removed selection is cleared; one
 * after them stays on its item.
 */
public final
void removeItems(int first, int last) {
// Removing from the highest index down means each removal leaves the lower indices still to be
// removed unchanged. Example: selection 7 and removing 2..4 gives 4, while selection 3 becomes -1.
// Indices outside the vector make Vector throw.
synchronized (items) {
for (int i = last; i >= first; i--) {
items.removeElementAt(i);
}
if (selectedIndex > last) {
selectedIndex -= last - first + 1;
} else if (selectedIndex >= first) {
selectedIndex = -1;
}
}
layoutDirty =
true;
repaintNeeded =
true;
}

/**
 * Only a rectangle that bounds.equals reports as different marks the layout dirty, so repeated
 * calls with the same area reuse the existing layout.
 */
public
void paintIn(Graphics g, int x, int y, int w, int h) {
ClipRect newBounds = new ClipRect(x, y, w, h);
if (
!bounds.equals(newBounds)) {
bounds =
newBounds;
layoutDirty =
true;
}
paint(g);
}

/**
 * Order matters: pick a selection, relayout if dirty, draw the scroll bar frame, then paint items
 * with clipping and translation, then draw the thumb and soft keys last so they sit above the
 * items.
 */
public
void paint(Graphics g) {

if (selectedIndex == -1) {
setSelected(findFirst());
}

if (layoutDirty) {
contentBounds =
computeBounds();
}

scrollBar.paint(g, contentBounds);

// The item area is inset by the scroll bar's scaled edges on all four sides.
ClipRect wrapperBounds = contentBounds.copy();
wrapperBounds.clipX += scrollBar.scale(Graphics.LEFT);
wrapperBounds.clipY += scrollBar.scale(Graphics.TOP);
wrapperBounds.clipWidth -= scrollBar.scale(Graphics.LEFT);
wrapperBounds.clipWidth -= scrollBar.scale(Graphics.RIGHT);
wrapperBounds.clipHeight -= scrollBar.scale(Graphics.TOP);
wrapperBounds.clipHeight -= scrollBar.scale(Graphics.BOTTOM);

viewport.clipWidth =
wrapperBounds.clipWidth;
viewport.clipHeight =
wrapperBounds.clipHeight;

g.setColor(
backgroundColor);
g.fillRect(wrapperBounds.clipX, wrapperBounds.clipY, wrapperBounds.clipWidth, wrapperBounds.clipHeight);

ClipRect previousClip = ClipRect.fromGraphics(g);
g.clipRect(wrapperBounds.clipX, wrapperBounds.clipY, wrapperBounds.clipWidth, wrapperBounds.clipHeight);
// Moves the origin to the inner area's corner minus the scroll offset. Example: inner area at
// (2,2) and viewport.clipY 40 give translate(2, -38), so an item at content y 50 draws at screen y
// 12.
g.translate((wrapperBounds.clipX - viewport.clipX), (wrapperBounds.clipY - viewport.clipY));

paintItems(g);

// The translation is undone before the old clip is restored, because Graphics applies a clip in
// the current translated coordinates.
g.translate((viewport.clipX - wrapperBounds.clipX), (viewport.clipY - wrapperBounds.clipY));
ClipRect.applyClip(g, previousClip);

paintScrollBar(g, wrapperBounds);
paintSoftKeys(g);
}

public static int getIndent() {
return 3;
}


/**
 * Menu font height plus 6 pixels; the soft key bar uses the same height.
 */
public static int getRowHeight() {
return Fonts.getMenuFont().getHeight() + 6;
}

public static int getBarHeight() {
return getRowHeight();
}

/**
 * PopupMenu instances draw no bar of their own.
 */
private
synchronized void paintSoftKeys(Graphics g) {

if (this instanceof PopupMenu) {
return;
}

// Default labels apply while a popup is open: Cancel/Select, or Select/Cancel when the left popup
// is the open one. With no popup open, each side shows its menu title, or else its command label,
// or nothing.
String leftLabel =
"Cancel";

String rightLabel =
"Select";

if (leftMenu != null && leftMenu.enabled) {
leftLabel =
"Select";
rightLabel =
"Cancel";
}

if (!hasOpenMenu()) {
leftLabel =
leftMenu == null ? leftCommand == null ? null : leftCommand.getLabel() : leftMenu.title;
rightLabel =
rightMenu == null ? rightCommand == null ? null : rightCommand.getLabel() : rightMenu.title;
}

// The bar sits directly below the content area, so its y follows any height shrinking.
paintSoftKeyBar(g, 0, contentBounds.clipY + getContentHeight(), width, getBarHeight(), leftLabel, rightLabel);

if (leftMenu != null && leftMenu.enabled) {
leftMenu.fullScreen =
true;
leftMenu.paint(g);
}
if (rightMenu != null && rightMenu.enabled) {
rightMenu.fullScreen =
false;
rightMenu.paint(g);
}

}

/**
 * The left label starts 2 pixels from x 0 and the right label ends 2 pixels before w; both are 3
 * pixels below the bar's top.
 */
public
void paintSoftKeyBar(Graphics g, int softKeyX, int softKeyY, int w, int barH, String leftKey, String rightKey) {

g.setColor(
softKeyColor);
g.fillRect(softKeyX, softKeyY, w, barH);

Font font = Fonts.getMenuFont();
g.setFont(
font);
g.setColor(0x0);
if (leftKey != null) {
TextUtil.drawText(g, leftKey, 2, softKeyY + 3);
}
if (rightKey != null) {
TextUtil.drawText(g, rightKey, w - font.stringWidth(rightKey) - 2, softKeyY + 3);
}

}

/**
 * Runs inside the translation set by paint, so entry bounds are used as content coordinates. The
 * selected item is handed to every item so each can tell whether it is the selected one.
 */
public synchronized
void paintItems(Graphics g) {

TextItem2 selectedItem = null;

ItemSlot selectedEntry;
// The assignment inside the condition runs only for a non-negative index; a missing entry leaves
// selectedItem null.
if (
selectedIndex >= 0 && (selectedEntry = getEntry(selectedIndex)) != null) {
selectedItem =
selectedEntry.item;
}

for (int i = 0; i < items.size(); i++) {

ItemSlot entry = getEntry(i);

if (isInView(entry)) {
ClipRect bounds = entry.bounds;
TextItem2 item = entry.item;
if (item.wrapEnabled) {
item.paintInBounds(g, bounds, selectedItem);
}
}

}

}

public final
ClipRect computeBounds() {

// Inner area: the bounds minus the scroll bar's four scaled edges and the margin on every side,
// with its origin at (margin, margin).
ClipRect contentArea = new ClipRect(
margin,
margin,
this.bounds.clipWidth - scrollBar.scale(Graphics.LEFT) - scrollBar.scale(Graphics.RIGHT) - margin * 2, this.bounds.clipHeight - scrollBar.scale(Graphics.TOP) - scrollBar.scale(Graphics.BOTTOM) - margin * 2);

// The widest extent starts over for each layout; both passes below count towards it.
maxItemWidth = 0;
layoutItems(contentArea);

if (contentHeight > contentArea.clipHeight) {

// A second pass runs narrower when the content is taller than the area. The narrowing comes from
// getScrollBarWidth, which itself checks needsScroll against the viewport height kept from the
// last paint.
contentArea.clipWidth -=
getScrollBarWidth();

layoutItems(contentArea);

contentArea.clipWidth +=
getScrollBarWidth();
}

ClipRect bounds = this.bounds.copy();

// Example: bounds height 200, contentHeight 60, top and bottom edges of 1 each and margin 2 give
// min(200, 66) = 66.
if (shrinkHeight) {
bounds.clipHeight = Math.min(bounds.clipHeight, contentHeight + scrollBar.scale(Graphics.TOP) + scrollBar.scale(Graphics.BOTTOM) + 2 * margin);
}
if (shrinkWidth) {
bounds.clipWidth = Math.min(bounds.clipWidth, maxItemWidth + scrollBar.scale(Graphics.RIGHT) + scrollBar.scale(Graphics.LEFT) + 2 * margin);
}

return bounds;
}

/**
 * Walks the entries in order, keeping the current row's top y, tailWidth (right edge of the last
 * placed item) and lineHeight (tallest item on the row).
 */
private
synchronized void layoutItems(ClipRect contentArea) {

try {

int y = contentArea.clipY;
int tailWidth = 0;
int lineHeight = 0;

for (int i = 0; i < items.size(); i++) {

ItemSlot entry;
ClipRect bounds;

// Entries with no bounds are skipped entirely.
if ((bounds = (entry = getEntry(i)).bounds) == null) {
continue;
}
TextItem2 item;
// An item without wrapEnabled is positioned on the current row but does not advance tailWidth,
// lineHeight or maxItemWidth.
if (!(item = entry.item).wrapEnabled) {
bounds.clipX = contentArea.clipX + tailWidth;
bounds.clipY = y;
bounds.clipWidth = item.getWidth();
bounds.clipHeight = item.getHeight();
continue;
}

int flags = entry.flags;
boolean alignRight = (flags & 8) != 0; boolean alignCenter = (flags & 0x20) != 0;

int rightX = contentArea.clipX + contentArea.clipWidth - item.getWidth();
// Example: area x 0, width 100 and item width 40 give a centered x of (101 - 40) / 2 = 30.
int centerX = contentArea.clipX + (contentArea.clipWidth + 1 - item.getWidth()) / 2;

// Flag 2 on any entry after the first closes the row. Example: rows of heights 14 and 20 with
// sectionSpacing 0 put the second row at y 14, giving contentHeight 34.
if ((flags & 2) != 0 && i > 0) {
y += sectionSpacing + lineHeight;
tailWidth = 0;
lineHeight = 0;
}

bounds.clipY = y;

if (alignRight) {
bounds.clipX = rightX;
} else if (alignCenter) {
bounds.clipX = centerX;
} else {
bounds.clipX = contentArea.clipX + tailWidth;
if (i > 0 && (flags & 4) != 0) {
bounds.clipX += itemSpacing;
}
}

// Width is cut to the space left to the area's right edge, so a wide item never overruns it.
bounds.clipWidth = Math.min(contentArea.clipWidth - bounds.clipX + contentArea.clipX, item.getWidth());

bounds.clipHeight = item.getHeight();

tailWidth = bounds.clipX + bounds.clipWidth;

maxItemWidth = Math.max(maxItemWidth, tailWidth);

lineHeight = Math.max(lineHeight, bounds.clipHeight);
}

// contentHeight is measured from the area's top, so the margin is excluded.
contentHeight = y + lineHeight - contentArea.clipY;

if (autoLayout) {
ensureSelectionVisible();
}

layoutDirty =
false;
}
catch
(Exception ex) {
// Any exception ends the pass with layoutDirty still set.
ex.printStackTrace();
}

}

/**
 * Brings the selected entry into view: an entry wholly outside is aligned to the top, then a
 * bottom edge outside the viewport aligns it to the bottom, otherwise a top edge outside aligns it
 * to the top. clampScroll then keeps the offset in range.
 */
private
void ensureSelectionVisible() {

if (selectedIndex >= 0) {

ItemSlot selectedEntry;
if ((selectedEntry = getEntry(selectedIndex)) != null) {
boolean visible = isInView(selectedEntry);
if (
!visible) {
alignSelection(Graphics.TOP);
}
}

if (!isFullyVisible(selectedEntry)) {
alignSelection(Graphics.BOTTOM);
}
else if (!isTopVisible(selectedEntry)) {
alignSelection(Graphics.TOP);
}
}

clampScroll();
}

public final
void resetScroll() {
viewport.clipY =
0;
}

public final
int getScrollBarWidth() {
if (needsScroll()) {
return Layout.scrollBarWidth();
}
return 0;
}

/**
 * Example: viewport height 100, contentHeight 90 and margin 6 give 102, so scrolling is needed.
 */
public final
boolean needsScroll() {
if (
this.viewport.clipHeight < this.contentHeight + 2 * margin) {
return true;
}
return false;
}

public final
void paintScrollBar(Graphics g, ClipRect bounds) {

if (this.needsScroll()) {

int step = 100;

// Thumb ends as percentages of contentHeight. Example: offset 50, viewport height 100 and
// contentHeight 400 give 12 and 37; bottom is capped at 100.
int top = this.viewport.clipY * step / this.contentHeight;
int bottom = (this.viewport.clipY + this.viewport.clipHeight) * step / this.contentHeight;

if (bottom > step) {
bottom = step;
}

g.translate(bounds.clipX, bounds.clipY);

this.scrollBar.paintThumb(g, top, bottom);

g.translate(-bounds.clipX, -bounds.clipY);
}

}

/**
 * TOP puts the entry's top at the viewport top and BOTTOM puts its bottom at the viewport bottom.
 * Example: viewport height 100 and entry bottom 150 give clipY 50.
 */
private
void alignSelection(int direction) {
ItemSlot selectedEntry;
if ((selectedEntry = getEntry(selectedIndex)) != null && (direction == Graphics.TOP || direction == Graphics.BOTTOM)) {
ClipRect bounds = selectedEntry.bounds;

if (direction == Graphics.TOP) {
viewport.clipY = bounds.clipY;

// A top entry starting right at the margin snaps the offset to 0, so the top margin shows too.
if (this.viewport.clipY == margin) {
this.viewport.clipY = 0;
}
}
else {

int bottom = bounds.clipY + bounds.clipHeight;

this.viewport.clipY = bottom - this.viewport.clipHeight;

// For the last row, the margin is added so the bottom margin scrolls into view as well.
if (bottom == contentHeight + margin) {
this.viewport.clipY += margin;
}

}

}
}

/**
 * With pixelScroll, a page is one small-font line shorter than the viewport, so that line's height
 * of the old view stays on screen after paging.
 */
private
int getVisibleHeight() {
return
this.viewport.clipHeight
-
(pixelScroll ? Fonts.getSmallFont().getHeight() : 0);
}

public
int getFontHeight() {
return Fonts.getSmallFont().getHeight();
}

/**
 * Overlap test with strict edges: an entry that only touches the viewport's top or bottom counts
 * as out of view.
 */
private
boolean isInView(ItemSlot entry) {
ClipRect bounds = entry.bounds;
int viewportBottom = this.viewport.clipY + this.viewport.clipHeight;
int itemBottom = bounds.clipY + bounds.clipHeight;
return bounds.clipY < viewportBottom && itemBottom > viewport.clipY;
}

/**
 * Only the entry's bottom edge is tested: it must lie between the viewport's top and bottom,
 * inclusive.
 */
public final
boolean isFullyVisible(ItemSlot entry) {
ClipRect bounds;
if ((bounds = entry.bounds).clipY + bounds.clipHeight <= viewport.clipY + viewport.clipHeight && bounds.clipY + bounds.clipHeight >= viewport.clipY) {
return true;
}
return false;
}

/**
 * True when the entry's top edge lies between the viewport's top and bottom, inclusive.
 */
public final
boolean isTopVisible(ItemSlot entry) {
ClipRect bounds;
if ((bounds = entry.bounds).clipY >= viewport.clipY && bounds.clipY <= viewport.clipY + viewport.clipHeight) {
return true;
}
return false;
}

/**
 * Selection is cleared before the entries go. The scroll offset is not reset and no repaint is
 * requested.
 */
public final
void clear() {
setSelected(-1);
synchronized (items) {
items.removeAllElements();
invalidate();
}
}

private
ItemSlot getSelectedEntry() {
return getEntry(selectedIndex);
}

/**
 * Returns null for an empty list or an index out of range, and null after a printed elementAt
 * failure.
 */
public final
ItemSlot getEntry(int index) {

ItemSlot entry = null;

if (
items.size() == 0 || index < 0 || index >= items.size()) {
return entry;
}

try {

entry = (ItemSlot) items.elementAt(index);

} catch (Exception e) {
e.printStackTrace();
}

return entry;
}

/**
 * Selectable means: index in range, item present, wrapEnabled set and the item's own isSelectable
 * true.
 */
private
boolean isSelectable(int index) {
TextItem2 item;

if (index < 0 || index >= this.items.size()) {
return false;
}
else if ((item = getItem(index)) == null) {
return false;
}
else if (!item.wrapEnabled || !item.isSelectable()) {
return false;
}
else {
return true;
}

}

/**
 * Keys are offered in priority order: an open left popup, the soft key that opens it, an open
 * right popup, the soft key that opens it, soft-key commands, the selected item, then navigation
 * and the select key.
 */
public
void handleKey(int keyCode) {
keyHandled =
false;

int gameAction = KeyMap.toGameAction(display, keyCode);

PopupMenu leftMenu = this.leftMenu;
PopupMenu rightMenu = this.rightMenu;

// Soft key 1 opens the left popup only while the right one is closed; otherwise an open right
// popup receives the key below.
if (leftMenu != null) {
if (leftMenu.enabled) {

leftMenu.handleKey(keyCode, gameAction);
keyHandled =
true;
}
else if (keyCode == KeyMap.softKey1 && (rightMenu == null || !rightMenu.enabled)) {
keyHandled =
true;
leftMenu.enabled =
true;
}
}

if (!keyHandled && rightMenu != null) {
if (rightMenu.enabled) {
keyHandled =
true;
rightMenu.handleKey(keyCode, gameAction);
}
else if (keyCode == KeyMap.softKey2) {
keyHandled =
true;
rightMenu.enabled =
true;
}
}


// Once a listener is set, a soft key counts as handled even when its command is null.
if (!keyHandled && commandListener != null && keyCode ==
KeyMap.softKey1) {

keyHandled =
true;
if (
this.leftCommand != null) {
this.commandListener.commandAction(this.leftCommand, this.display);
}

}

if (!keyHandled && commandListener != null && keyCode ==
KeyMap.softKey2) {

keyHandled =
true;
if (
this.rightCommand != null) {
this.commandListener.commandAction(this.rightCommand, this.display);
}

}

if (
!keyHandled) {
TextItem2 item;
if ((item = getSelectedItem()) != null) {
// The selected item gets first refusal before navigation. LEFT and RIGHT page only when
// pageScroll is on.
keyHandled = item.handleKey(keyCode, gameAction);
}
// Relay key to selected item, if any.
if (keyHandled) {
repaintNeeded = true;
} else if (gameAction == Canvas.DOWN && MainCanvas.getOverlay() == null) {
// Navigation keys are ignored while MainCanvas reports an overlay.
moveFocus(Canvas.DOWN);
keyHandled = true;
} else if (gameAction == Canvas.UP && MainCanvas.getOverlay() == null) {
moveFocus(Canvas.UP);
keyHandled = true;
} else if (gameAction == Canvas.LEFT && pageScroll && MainCanvas.getOverlay() == null) {
scrollPage(Canvas.UP);
keyHandled = true;
} else if (gameAction == Canvas.RIGHT && pageScroll && MainCanvas.getOverlay() == null) {
scrollPage(Canvas.DOWN);
keyHandled = true;
} else if (KeyMap.isSelectKey(display, keyCode) && commandListener != null) {
// The select key fires List.SELECT_COMMAND with the display as the source.
keyHandled = true;
commandListener.commandAction(List.SELECT_COMMAND, display);
}

} else {
repaintNeeded = true;
}

}


public
void handlePointer(int x, int y) {

ClipRect thumb = this.scrollBar.area;

// When scrolling is needed, a tap at or to the right of 5 pixels before a positive thumb x pages
// up or down, by y above or below the thumb. A tap level with the thumb does nothing, and the
// method returns without hit-testing items.
if (this.needsScroll() && thumb.clipX > 0 && x >= thumb.clipX - 5) {
if (y < thumb.clipY) {
scrollPage(Canvas.UP);
} else if (y > thumb.clipY + thumb.clipHeight) {
scrollPage(Canvas.DOWN);
}
return;
}

// Adds the scroll offset so the tap can be compared with entry bounds in content coordinates.
x += this.viewport.clipX;
y += this.viewport.clipY;

for (int i = 0; i < this.items.size(); i++) {

ItemSlot entry;
ClipRect itemBounds = (entry = this.getEntry(i)).bounds;
TextItem2 item;
if ((item = entry.item).wrapEnabled
&& item.isSelectable()) {

// Edges are inclusive; the first selectable item hit in list order is selected and fired.
if (itemBounds.clipY <= y && y <= itemBounds.clipY + itemBounds.clipHeight && itemBounds.clipX <= x && x <= itemBounds.clipX + itemBounds.clipWidth) {
this.setSelected(i);
this.fireSelect();
break;
}

}

}

}

/**
 * Sends the fire key through handleKey, so an open popup takes it before the selected item does.
 */
public
void fireSelect() {
this.handleKey(KeyMap.fireKey);
}

public
void onPointerPressed(int x, int y) {
}

/**
 * Pages the view up (Canvas.UP) or down (Canvas.DOWN), as a tap above or below the scroll bar
 * thumb does.
 */
public final
void scroll(int direction) {
scrollPage(direction);
}

private
void scrollPage(int direction) {
// When everything fits, paging jumps the selection to the first (UP) or last (DOWN) selectable
// item.
if (!needsScroll()) {
setSelected(findSelectableFrom(direction == Canvas.UP ? Graphics.TOP : Graphics.BOTTOM));
return;
}

int amount = this.getVisibleHeight();
if (direction == Canvas.UP) {
amount *= -1;
}
int targetScroll = 0;

ItemSlot selectedEntry;
// The target is the viewport top plus or minus a page, or, with a selection outside pixel mode, a
// page from the selected entry's top (DOWN) or bottom (UP).
if (
this.pixelScroll || (selectedEntry = this.getSelectedEntry()) == null) {
targetScroll = this.viewport.clipY + amount;
} else {
ClipRect bounds;
int yOffset = (bounds = selectedEntry.bounds).clipY + (direction == Canvas.UP ? bounds.clipHeight : 0);
targetScroll = yOffset + amount;
}

while ((selectedEntry = this.getSelectedEntry()) != null) {
ClipRect bounds = selectedEntry.bounds;

// The selection moves one item at a time while it stays inside the target. Example DOWN: entry top
// 40 and page 100 give target 140, and moving stops at the first entry whose bottom passes 140 or
// when no further move is possible.
if (direction != Canvas.DOWN ? bounds.clipY < targetScroll || !this.selectAdjacent(Canvas.UP) : bounds.clipY + bounds.clipHeight > targetScroll || !this.selectAdjacent(Canvas.DOWN)) {
break;
}

}

if (
this.pixelScroll) {
this.viewport.clipY = targetScroll;
}
else {
alignSelection(direction == Canvas.UP ? Graphics.TOP : Graphics.BOTTOM);
}

clampScroll();
}

public final
void moveFocus(int direction) {

boolean scrollViewport = true;

// In pixel mode the selection moves only once its leading edge (top for UP, bottom for DOWN) is
// already in view; otherwise the viewport scrolls by one small-font line.
if (this.pixelScroll) {
ItemSlot selectedEntry;
if ((selectedEntry = this.getEntry(this.selectedIndex)) != null) {
ClipRect bounds = selectedEntry.bounds;
if (direction == Canvas.UP ? bounds.clipY >= this.viewport.clipY : bounds.clipY + bounds.clipHeight <= this.viewport.clipY + this.viewport.clipHeight) {
scrollViewport = !this.selectAdjacent(direction);
}
repaintNeeded =
true;
}
} else {
if (this.selectAdjacent(direction)) {
scrollViewport =
false;
ItemSlot selectedEntry;
if ((selectedEntry = getEntry(selectedIndex)) != null) {
int orientation = direction;
if (this.wrapSelection) {
// Landing on the first item after moving down means the selection wrapped, so the view aligns to
// the top, and the reverse for moving up.
if (orientation == Canvas.DOWN && this.selectedIndex == this.findFirst()) {
orientation = Canvas.UP;
} else if (orientation == Canvas.UP && this.selectedIndex == this.findLast()) {
orientation = Canvas.DOWN;
}
}
if ((orientation == Canvas.UP ? isTopVisible(selectedEntry) : isFullyVisible(selectedEntry)) == false) {
alignSelection(orientation == Canvas.UP ? Graphics.TOP : Graphics.BOTTOM);
}
repaintNeeded =
true;
}
}
}

// Reached when the selection could not move, or in pixel mode when the edge check failed; the
// viewport then scrolls by one small-font line.
if (scrollViewport) {
int amount = this.getFontHeight();
amount *= direction == Canvas.UP ? -1 : 1;

this.viewport.clipY += amount;
repaintNeeded =
true;
}


clampScroll();

}

/**
 * A negative offset, or content that fits, resets the offset to 0; an offset past the end pins it
 * there. Example: contentHeight 300, margin 2, viewport height 100 and clipY 250 give 204.
 */
private
void clampScroll() {

if (this.viewport.clipY < 0 || !this.needsScroll()) {
this.viewport.clipY = 0;
}
else if (this.isScrolledToEnd()) {
this.viewport.clipY = this.contentHeight + 2 * margin - this.viewport.clipHeight;
}

}

private
boolean isScrolledToEnd() {

if (this.viewport.clipY + this.viewport.clipHeight >= this.contentHeight + 2 * margin) {
return true;
}
else {
return false;
}

}

/**
 * Returns whether the selection changed. At the first or last selectable item it wraps only when
 * wrapSelection is set.
 */
public final
boolean selectAdjacent(int direction) {

boolean changed =
false;
int step = 0;

if (direction == Canvas.UP) {
if (this.selectedIndex == this.findFirst()) {

if (this.wrapSelection) {
setSelected(this.findLast());
changed =
true;
}

return changed;
}

step =
-1;
}
else if (direction == Canvas.DOWN) {
if (this.selectedIndex == this.findLast()) {

if (this.wrapSelection) {
setSelected(this.findFirst());
changed =
true;
}

return changed;
}

step =
1;
}

int index = this.selectedIndex + step;

// Skips unselectable items, but the walk stops at index 0 and at the last index, which are then
// tested only once below.
while (!this.isSelectable(index) && index > 0 && index + 1 < this.items.size()) {
index += step;
}

if (this.isSelectable(index)) {
changed =
true;
setSelected(index);
}

return changed;
}

/**
 * Any index is stored as given, including -1 and out-of-range values; getEntry and getSelectedItem
 * treat out-of-range as no selection.
 */
public final
void setSelected(int index) {

try {
this.selectedIndex = index;

if (index < 0 || index > this.itemCount()) {
return;
}

getItem(index);

}
catch
(Exception e) {
e.printStackTrace();
}

}

public final
TextItem2 getSelectedItem() {

TextItem2 textItem = null;
int count = this.items.size();

if (this.selectedIndex < 0 || count <= 0 || this.selectedIndex >= count) {
return textItem;
}

textItem = this.getItem(this.selectedIndex);
return textItem;
}

/**
 * An out-of-range index makes elementAt throw; that is printed and null is returned.
 */
public final
TextItem2 getItem(int index) {

TextItem2 item = null;

try {
ItemSlot entry = (ItemSlot) this.items.elementAt(index);
item = entry.item;

} catch (Exception e) {
e.printStackTrace();
}

return item;
}

/**
 * Compares by identity; with no match the selection is unchanged.
 */
public final
void selectItem(TextItem2 textItem) {
for (int i = 0; i < this.items.size(); i++) {
if (textItem == this.getItem(i)) {
this.setSelected(i);
break;
}
}
}

public final
void invalidate() {
layoutDirty =
true;
}

public final
boolean dispatchKey(int key) {
keyHandled =
false;
handleKey(key);
return keyHandled;
}

/**
 * Lays out first if needed; the value is the possibly shrunk outer width, not just the item area.
 */
public final
int getContentWidth() {
if (this.layoutDirty) {
this.contentBounds =
computeBounds();
}
return this.contentBounds.clipWidth;
}

public final
int getContentHeight() {
if (this.layoutDirty) {
this.contentBounds =
computeBounds();
}
return this.contentBounds.clipHeight;
}

public final
int getViewHeight() {
return this.viewport.clipHeight;
}
}
