/*
 * Implements a pop-up menu above the bottom bar, where SubMenuItem entries can open one level of
 * submenu. init measures the entries, fixes the drawn width and keeps the SubMenuItem entries.
 * paint draws the menu and then, on top of it, any open submenu. Keys and taps move the selection
 * in whichever menu is showing, open a submenu, or pick an entry, which notifies the MenuListener
 * and closes the menu. close and closeSubMenu clear selection and scroll, so each opening starts
 * fresh.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

/**
 * Drawn right-aligned within menuWidth, with at most one submenu open. topOffset holds the height
 * the menu was built with.
 */
public final class PopupMenu extends ScrollableMenu {
    /**
     * When true, the menu is drawn from x 0, softKey2 backs out, and softKey1 activates the
     * selection like the fire key.
     */
    public boolean fullScreen = false;
    public String title;
    private MenuListener listener;
    public int menuSide;
    private int topOffset;
    private int menuWidth;
    /**
     * A compact menu is drawn 5/7 wide, is 10 px shorter and 5 px further left, and takes taps in
     * its own coordinates.
     */
    private boolean compact;
    /**
     * Holds the submenu currently shown, or null; it is set from a selected SubMenuItem and
     * cleared by closeSubMenu.
     */
    private PopupMenu openSubMenu = null;
    /**
     * Used to shift a tap's y by a quarter row; init replaces it with the first item's font height
     * when it can.
     */
    private int rowHeight = 12;

    public PopupMenu(
            String title,
            Vector entries,
            MenuListener listener) {
        // The default menu spans the canvas width, and its height is the canvas height less the
        // bar and two rows.
        this(title,
                entries,
                Yamee.getCanvas().getWidth(),
                Yamee.getCanvas().getHeight() - ScrollableMenu.getBarHeight() - ScrollableMenu.getRowHeight() * 2,
                listener,
                Yamee.getCanvas());
    }

    public PopupMenu(
            String title,
            Vector entries,
            int width,
            int height,
            MenuListener listener,
            boolean compact,
            MainCanvas canvas) {
        // The superclass gets the raw height, while init stores the compact-adjusted height as
        // topOffset.
        super(canvas, width, height);
        init(title, entries, width, computeHeight(height, compact), listener, compact);
    }

    private PopupMenu(
            String title,
            Vector entries,
            int width,
            int height,
            MenuListener listener,
            MainCanvas canvas) {
        this(title, entries, width, height, listener, false, canvas);
    }

    private static int computeHeight(int height, boolean compact) {
        if (compact) {
            return height - 10;
        }
        return height;
    }

    public final void handlePointer(int x, int y) {
        int menuLeft = menuWidth - getContentWidth();
        int menuRight = menuWidth;
        // Taps outside the menu close it
        if (!compact && openSubMenu == null && (
            x < menuLeft || x > menuRight || y < topOffset - this.getContentHeight())) {
            close();
        } else if (compact && (x < 0 || x > getContentWidth() || y < 0 || y >= getContentHeight())) {
            close();
        } else {
            int adjustedX = x;
            int adjustedY = y;
            if (!compact) {
                int shownWidth = openSubMenu == null ? this.getContentWidth() : openSubMenu.getContentWidth();
                int shownHeight = openSubMenu == null ? this.getContentHeight() : openSubMenu.getContentHeight();
                adjustedX = x + shownWidth - menuWidth;
                // To get menu-local coordinates, subtract the left edge (menuWidth minus content
                // width) and the top (topOffset minus content height). While a submenu is open,
                // its size is used.
                adjustedY = y + shownHeight - topOffset;
            }
            if (openSubMenu != null) {
                // The tap goes on to the submenu, whose own handling may select an entry and
                // notify the listener; this menu then closes either way.
                openSubMenu.handlePointer(adjustedX + 5, adjustedY);
                close();
            } else {
                // Taps past the first quarter row move up by a quarter row: with rowHeight 12, y
                // 20 becomes 17, while y 2 stays 2.
                super.handlePointer(adjustedX, adjustedY < rowHeight / 4 ? adjustedY : adjustedY - rowHeight / 4);
                // Treat the tap as a press of the fire key
                int key = KeyMap.fireKey;
                handleKey(key, KeyMap.toGameAction(display, key));
            }
        }
    }

    public final void setScrollBarOffset(int offset) {
        super.setScrollBarOffset(offset);
    }

    public final void paint(Graphics g) {
        paintAt(g, getMenuTop());
    }

    /**
     * Puts the menu's bottom on the bar: a 320 px canvas, a 20 px bar and 100 px of content give a
     * top of 200.
     */
    private int getMenuTop() {
        return Yamee.getCanvas().getHeight() - ScrollableMenu.getBarHeight() - getContentHeight();
    }

    /**
     * Left x offset for drawing is menuWidth minus the drawn width: 240 - 205 = 35. It is 0 in
     * full screen and 5 px further left when compact.
     */
    private int getMenuLeft() {
        int left = menuWidth - getDrawnWidth();
        if (fullScreen) {
            left = 0;
        }
        if (compact) {
            left -= 5;
        }
        return left;
    }

    /**
     * 6/7 of menuWidth, or 5/7 when compact, truncated: 240 gives 205 or 171.
     */
    private int getDrawnWidth() {
        int width;
        if (compact) {
            width = menuWidth * 5 / 7;
        } else {
            width = menuWidth * 6 / 7;
        }
        return width;
    }

    private void paintAt(Graphics g, int y) {
        // SubMenuItems pick their colors from expanded, so their colors change while a submenu is
        // shown.
        boolean subMenuOpen = openSubMenu != null;
        for (int i = 0; i < itemCount(); i++) {
            TextItem2 item = getItem(i);
            if (item instanceof SubMenuItem) {
                ((SubMenuItem)item).expanded = subMenuOpen;
            }
        }
        int left = getMenuLeft();
        // bounds is reset to the content size before each paint, and the translation is undone
        // afterwards, so the submenu drawn next starts from the untranslated origin.
        bounds = new ClipRect(0, 0, getContentWidth(), getContentHeight());
        g.translate(left, y);
        super.paint(g);
        g.translate(-left, -y);
        if (openSubMenu != null) {
            paintSubMenu(g, openSubMenu);
        }
    }

    /**
     * The submenu closes first so that none stays open; clearing the selection and scroll makes
     * the next opening start unselected at the top.
     */
    public final void close() {
        if (openSubMenu != null) {
            closeSubMenu();
        }
        enabled = false;
        this.setSelected(-1);
        this.resetScroll();
    }

    private void closeSubMenu() {
        openSubMenu.enabled = false;
        openSubMenu.setSelected(-1);
        openSubMenu.resetScroll();
        openSubMenu = null;
    }

    private void init(
            String menuTitle,
            Vector entries,
            int width,
            int height,
            MenuListener listener,
            boolean compact) {
        title = menuTitle;
        menuWidth = width;
        // This is the value after computeHeight, so a compact menu keeps 10 px less than it was
        // asked for.
        topOffset = height;
        this.listener = listener;
        this.compact = compact;
        enabled = false;
        Object marker = null;
        scrollBar = new Layout(this);
        setScrollBarOffset(9);
        backgroundColor = 16777215;
        wrapSelection = true;
        clear();
        bounds = new ClipRect(0, 0, menuWidth, topOffset);
        contentHeight = 0;
        maxItemWidth = 0;
        // First pass measures all entries, second pass adds the submenu items at the final width
        setShrinkToFit(true, true);
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                addItem((TextItem2)entries.elementAt(i));
            }
        }
        // The measured bounds are kept with the width replaced by getDrawnWidth, and the second
        // pass hands that width to each SubMenuItem.
        bounds = computeBounds();
        bounds.clipWidth = getDrawnWidth();
        setShrinkToFit(false, false);
        // Only SubMenuItem entries are added back, and each first takes the drawn width so its row
        // fills the menu.
        clear();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                TextItem2 item;
                if ((item = (TextItem2)entries.elementAt(i)) instanceof SubMenuItem) {
                    ((SubMenuItem)item).setWidth(bounds.clipWidth);
                    addItem(item);
                }
            }
        }
        // rowHeight stays 12 unless the item from findFirst has a font.
        int first;
        TextItem2 firstItem;
        if ((first = findFirst()) != -1 &&
            first >= 0 &&
            first < items.size() &&
            (firstItem = getItem(first)) != null &&
            firstItem.getFont() != null) {
            rowHeight = firstItem.getFont().getHeight();
        }
    }

    private void paintSubMenu(Graphics g, PopupMenu subMenu) {
        int subMenuHeight = subMenu.getContentHeight();
        int yOffset;
        // The submenu starts 5 px under the menu top and moves up if it would cross the bar. With
        // a 320 canvas, a 20 bar, a top of 200 and a 150 px submenu, 205+150 > 300, so the offset
        // becomes 300-150-5 = 145. A negative result becomes 5.
        if ((yOffset = getMenuTop() + 5) + subMenuHeight > display.getHeight() - ScrollableMenu.getBarHeight()) {
            yOffset = display.getHeight() - ScrollableMenu.getBarHeight() - subMenuHeight - 5;
        }
        if (yOffset < 0) {
            yOffset = 5;
        }
        if (menuSide == -1) {
            subMenu.getContentWidth();
        }
        subMenu.paintAt(g, yOffset);
    }

    /**
     * The menu closes even when there is no listener or entry to report.
     */
    private void notifyListener(PopupMenu menu, SubMenuItem entry) {
        if (listener != null && entry != null && menu != null) {
            listener.menuItemSelected(menu, entry);
        }
        close();
    }

    private SubMenuItem getSelectedSubMenuItem() {
        return (SubMenuItem)getSelectedItem();
    }

    /**
     * softKey2 in full screen backs out one level. Select keys, RIGHT, and softKey2 outside full
     * screen act on the selection. Other keys except softKey1 and LEFT move the selection in the
     * shown menu, and that result is returned. softKey1 acts on the selection in full screen;
     * otherwise it and LEFT back out one level. Every key except the moving keys returns true.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        boolean didSomething;
        if (keyCode == KeyMap.softKey2 && fullScreen) {
            didSomething = true;
            if (openSubMenu != null) {
                closeSubMenu();
            } else {
                close();
            }
        } else if (keyCode != KeyMap.softKey1 && gameAction != Canvas.LEFT) {
            if (!KeyMap.isSelectKey(display, keyCode) &&
                (keyCode != KeyMap.softKey2 || fullScreen) &&
                gameAction != Canvas.RIGHT) {
                if (gameAction == Canvas.LEFT) {
                    didSomething = true;
                } else if (openSubMenu != null) {
                    didSomething = openSubMenu.dispatchKey(keyCode);
                } else {
                    didSomething = super.dispatchKey(keyCode);
                }
            } else {
                int selection;
                if (openSubMenu != null && gameAction != Canvas.RIGHT) {
                    notifyListener(openSubMenu, openSubMenu.getSelectedSubMenuItem());
                } else if ((selection = selectedIndex) >= 0 && selection < items.size()) {
                    TextItem2 entry;
                    if ((entry = getItem(selection)) instanceof SubMenuItem) {
                        // A SubMenuItem entry makes its subMenu the open one, and that subMenu may
                        // be null.
                        openSubMenu = ((SubMenuItem)entry).subMenu;
                    }
                    // RIGHT only opens a submenu; any other activating key reports a leaf entry
                    // and closes the menu.
                    if (openSubMenu == null && gameAction != Canvas.RIGHT) {
                        notifyListener(this, getSelectedSubMenuItem());
                    } else if (openSubMenu != null && gameAction != Canvas.RIGHT) {
                        openSubMenu.setSelected(-1);
                        openSubMenu.resetScroll();
                    }
                }
                didSomething = true;
            }
        } else if (fullScreen && gameAction != Canvas.LEFT) {
            int currentIndex;
            if (openSubMenu != null && gameAction != Canvas.RIGHT) {
                notifyListener(openSubMenu, openSubMenu.getSelectedSubMenuItem());
            } else if ((currentIndex = selectedIndex) >= 0 && currentIndex < items.size()) {
                TextItem2 entry;
                if ((entry = this.getItem(currentIndex)) instanceof SubMenuItem) {
                    openSubMenu = ((SubMenuItem)entry).subMenu;
                }
                if (openSubMenu == null && gameAction != Canvas.RIGHT) {
                    notifyListener(this, getSelectedSubMenuItem());
                } else if (openSubMenu != null && gameAction != Canvas.RIGHT) {
                    openSubMenu.setSelected(-1);
                    openSubMenu.resetScroll();
                }
            }
            didSomething = true;
        } else {
            // LEFT, or softKey1 outside full screen, closes the submenu if one is open, or else
            // the whole menu.
            didSomething = true;
            if (openSubMenu != null) {
                closeSubMenu();
            } else {
                close();
            }
        }
        return didSomething;
    }
}
