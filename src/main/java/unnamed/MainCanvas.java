/*
 * Keeps a stack of screen indexes, builds the page for each index on first use into the static
 * screens array, and paints the top page with a ticker strip, a title bar, a status panel and an
 * optional popup. While the splash flag is set, key events return at once and paint draws only the
 * splash. Otherwise keys and taps reach the current page through handleKey or handlePointer, and
 * then a repaint is requested. The title and page body are redrawn only when the canvas or page
 * repaintNeeded flag is set, while the status panel and ticker follow their own dirty flags.
 * Commands are built on demand into a shared static cache.
 */
package unnamed;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

/**
 * Main application canvas. Manages screen navigation, rendering,
 * key/pointer input and the overlay popup.
 */
public final class MainCanvas extends Canvas implements SkinOptions {

    /**
     * Slots 0 to 8 are filled by createScreen on the first screenAt call for that index;
     * releaseScreen sets slots back to null.
     */
    public static TitledPage[] screens = new TitledPage[9];
    /**
     * Shared cache filled lazily by getCommand, for indexes 0 to 9.
     */
    private static Command[] commands = new Command[10];
    /**
     * Static popup: paint draws it only while it is visible, and handlePointer keeps taps from the
     * page whenever it is non-null.
     */
    private static MessagePopup overlay;

    /**
     * Holds Integer screen indexes with the current screen on top; an empty stack is read as
     * screen 1 by currentIndex.
     */
    private Stack screenStack;
    private String statusText;
    /**
     * Set by tickAnimation and cleared by drawStatus, so the status panel is redrawn once per
     * animation tick.
     */
    private boolean statusChanged;
    private RefreshThread statusAnimation;
    /**
     * Taken modulo 3 to choose the number of status dots and the popup frame; the starting value 2
     * makes the first frame show three dots.
     */
    private volatile int animTick;
    /**
     * Set by handleKey; keyRepeated replays an arrow key only once 150 ms have passed since this
     * time.
     */
    private long lastRepeatTime;
    /**
     * Set by keyRepeated and cleared to 0 by keyReleased; TitledPage.getFontHeight switches to a
     * larger height for 1000 ms after it.
     */
    public long lastKeyTime;
    public boolean repaintNeeded;
    private BannerThread ticker;
    private Timer popupTimer;
    private int scrollOffset;
    private boolean scrollDirty;
    private Image splashImage;
    public static boolean splashShowing = true;

    /**
     * The ticker thread starts here, and ticker is not reassigned anywhere in this class, so paint
     * always reserves the ticker strip at the top.
     */
    public MainCanvas() {
        splashImage = null;
        setFullScreenMode(true);
        screenStack = new Stack();
        statusText = "";
        animTick = 2;
        statusAnimation = null;
        ticker = new BannerThread(this);
        ticker.start();
        repaintNeeded = true;
    }

    public final void postMessage(String title, String body) {
        ticker.setMessage(title, body);
    }

    /**
     * Only arrow game actions are replayed, through keyPressed. For example, if handleKey ran at
     * t=1000, a repeat at t=1100 is dropped and a repeat at t=1150 is replayed. Other throwables
     * are swallowed.
     */
    public final void keyRepeated(int key) {
        if (splashShowing) return;
        try {
            switch(getGameAction(key)) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.UP:
            case Canvas.DOWN:
                if( System.currentTimeMillis() >= lastRepeatTime+150)
                {
                    lastKeyTime = System.currentTimeMillis();
                    keyPressed(key);
                }
                return;
            }
        }
        catch(OutOfMemoryError t) {
            // On low memory the UI cache is dropped and the event is lost rather than rethrown.
            UiHelper.clearCache();            
        }
        catch (Throwable t) {

        }
    }


    /**
     * Digit and letter keys are handled here on release, and every other key is handled in
     * keyPressed, so each key reaches handleKey once per press and release.
     */
    public final void keyReleased(int key) {
        if (splashShowing) return;
        lastKeyTime = 0;
        try {
            if (KeyMap.isDigitKey(key) || UiHelper.isLetter(key)) {
                handleKey(key);
            }
        }
        catch(OutOfMemoryError t) {
            UiHelper.clearCache();            
        }
    }

    /** Forward a keypress to KeyMap and then update this screen. */
    public final void keyPressed(int key) {
        if (splashShowing)  
        {
            return;
        }
        // Called for every key, digits and letters included, before the key is split by type.
        KeyMap.mapKeyName( this, key );
        try {
            if( !KeyMap.isDigitKey(key) && !UiHelper.isLetter(key) )
            {
                handleKey(key);
            }
        }
        catch(OutOfMemoryError t) {
            UiHelper.clearCache();            
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    public final void sizeChanged( int w, int h ) {
        synchronized(this) {
            repaintNeeded = true;
            repaint();
        }
    }

    /**
     * Draws in this order: title bar, page body, status panel, ticker, popup, so the popup ends up
     * on top.
     */
    public final synchronized void paint(Graphics g) {
        // Draw splash screen if active
        if (splashShowing) {
            drawSplash(g);
            return;
        }
        // Once normal painting starts, the splash image reference is dropped so that it can be
        // freed.
        splashImage = null;
        int width;
        int bottomGap;
        TitledPage page;
        if( (page = this.currentScreen()) == null ) return;

        try {
            int titleH = 0;
            int yOff = 0;

            // The ticker strip height is the text font height plus 2, the same formula that
            // getTopOffset uses.
            if( ticker != null ) {
                yOff += Fonts.getTextFont().getHeight() + 2;
            }

            // When neither flag is set, only the status panel, ticker and popup are drawn over the
            // existing frame.
            if( repaintNeeded || page.repaintNeeded ) {
                if( page.title != null ) {
                    titleH = this.getTitleHeight();
                    width = getWidth();
                    UiHelper.drawGradientBar(g, Theme.textColor, Theme.borderColor, 0, yOff, width, titleH);
                    g.setColor(Theme.buttonColor);
                    g.drawLine(0, yOff, width, yOff);
                    g.setColor(Theme.selectionColor);
                    g.drawLine(0, (yOff + titleH) - 1, width, (yOff + titleH) - 1);
                    g.setFont(TitledPage.getTitleFont());
                    g.setColor(Theme.backgroundColor);
                    page.paintTitle(g, 0, yOff, width);
                }

                bottomGap = page.bottomGap;
                // The body starts below the ticker, title and bottomGap and stops at the soft-key
                // bar. For example, with a height of 320, a bar of 20, a title of 20, a gap of 0
                // and yOff 16, it is 264 px tall starting at y 36.
                page.paintIn(g, 0, (yOff + titleH) + bottomGap, getWidth(), (getHeight() - ScrollableMenu.getBarHeight() - titleH - bottomGap - yOff));
                page.repaintNeeded = false;
            }

            drawStatus(g);
            drawTicker(g, 0, yOff);

            if( overlay != null && overlay.visible ) {
                overlay.paintPopup(g, animTick % 3);
            }
        } catch(OutOfMemoryError t) {
            UiHelper.clearCache();
        } catch(Exception t) {
            t.printStackTrace();
        }

        // Cleared even when an exception was caught above.
        repaintNeeded = false;
    }

    public final TitledPage currentScreen() {

        return screenAt(currentIndex());
    }

    /**
     * An empty stack falls back to index 1, the contact list.
     */
    public final int currentIndex() {
        int idx;
        try {
            idx = ((Integer)screenStack.peek()).intValue();
        } catch( EmptyStackException e ) {
            idx = 1;
        }
        return idx;
    }

    /**
     * Returns null for an index of 9 or more and creates a missing page on demand.
     */
    public final TitledPage screenAt(int idx) {
        if( idx >= screens.length ) return null;

        if( screens[idx] == null ) {
            createScreen(idx);
        }
        return screens[idx];
    }

    /**
     * Does nothing when no overlay is set; otherwise it forwards the flag to dismiss and forces a
     * full repaint. The overlay reference itself is kept.
     */
    public final void setOverlayShown(boolean repaint) {
        if( overlay != null ) {
            overlay.dismiss(repaint);
            repaintNeeded = true;
            repaint();
        }
    }

    public static MessagePopup getOverlay() {
        return overlay;
    }

    public final void setOverlay(MessagePopup m) {
        overlay = m;
        repaint();
    }

    /**
     * Removes every cached command. The bound 10 matches the size of the commands array.
     */
    public final void removeCommands() {
        for( int i = 0; i < 10 ; i++ ) {
            Command cmd;
            if( (cmd = commands[i]) != null ) {
                removeCommand(cmd);
            }
        }
    }

    /** Push a screen onto the navigation stack and optionally show it. */
    public final void pushScreen(int idx, boolean show) {
        // If idx is already stacked, it and everything above it are cut before the push, so this
        // method never stacks an index twice. The page is then refreshed, its ticker updated, and
        // an animation tied to another page stopped.
        TitledPage page;
        for( int i = 0; i < screenStack.size(); i++ ) {
            if( ((Integer)screenStack.elementAt(i)).intValue() == idx ) {
                // This removes size - i elements at position i. For example, with stack [1,0,3]
                // and idx 0, both 0 and 3 go, leaving [1] before the push.
                for( int j = screenStack.size(); j > i; j-- ) {
                    screenStack.removeElementAt(i);
                }
            }
        }

        screenStack.push(new Integer(idx));
        page = screenAt(idx);
        page.refresh();
        page.updateTicker();
        // The status animation belongs to one page, so it is stopped when a different page becomes
        // current.
        if( statusAnimation != null ) {
            if( statusAnimation.screen != page ) {
                stopAnimation();
            }
        }
        if( show ) {
            Yamee.getDisplay().setCurrent(this);
        }
        repaint();
    }

    public final void showScreen(int idx) {
        pushScreen(idx, true);
    }

    public final void setActiveScreen(TitledPage page) {
        page.commandListener = page;
        super.setCommandListener(page);
    }

    /**
     * Maps each index to its page type. Index 3 is not constructed here but takes the object
     * returned by Yamee.getCurrentContact.
     */
    private static void createScreen(int idx) {
        switch( idx ) {

        case 0:
            screens[idx] = new LoginScreen();
            break;
        case 1:
            screens[idx] = new ContactListScreen("Contact List");
            break;
        case 2:
            screens[idx] = new SettingsForm();
            break;
        case 3:
            screens[idx] = Yamee.getCurrentContact();
            break;
        case 4:
            screens[idx] = new AddContactForm();
            break;
        case 5:
            screens[5] = new AboutScreen();
            break;
        case 8:
            screens[8] = new HelpScreen();
            break;
        case 6:
            screens[6] = new StatusSelectScreen();
            break;
        case 7:
            screens[7] = new ConnectingScreen("");
            break;
        }
    }

    public final void clearScreenStack() {
        screenStack.removeAllElements();
    }

    /**
     * Drops every loaded screen that is not on the stack, then hints a collection.
     */
    public final void releaseUnusedScreens() {
        for (int j=0; j<9; j++) {
            releaseScreen(j);
        }
        System.gc();
    }

    /**
     * Works like releaseUnusedScreens but also keeps the current screen. showScreen then cuts the
     * current index off the top and pushes it again, which leaves the stack unchanged but
     * refreshes and redisplays the page.
     */
    public final void trimScreens() {
        System.gc();
        int cur = currentIndex();
        for (int j=0; j<9; j++) {
            if (cur != j) {
                releaseScreen(j);
            }
        }
        System.gc();
        showScreen(cur);
    }

    private static boolean isScreenLoaded(final int n) {
        if (n < 0 || n >= screens.length) {
            return false;
        }
        return screens[n] != null;
    }

    private void releaseScreen(final int n) {
        if (isScreenLoaded(n) && !isInStack(n)) {
            screens[n] = null;
        }
    }

    /**
     * Stack.search returns a 1-based distance from the top, or -1 when absent, and Integer
     * compares by value.
     */
    private boolean isInStack(final int n) {
        return screenStack.search(new Integer(n)) > -1;
    }

    /**
     * Popping an empty stack is ignored. The new top, or 1 when none is left, is shown again
     * through showScreen. For example, [1,3,4] becomes [1,3] and 3 is re-pushed in place, while
     * [1] becomes [] and then [1].
     */
    public final void popScreen() {
        int newIndex = 1;
        try {
            screenStack.pop();
        }
        catch(EmptyStackException x) {
        }
        try {
            newIndex = (Integer) screenStack.peek();
        }
        catch(EmptyStackException x) {
        }        
        showScreen(newIndex);
    }

    /**
     * Returns 0 when there is no page or the page has no title.
     */
    private int getTitleHeight() {
        TitledPage page = currentScreen();
        return TitledPage.titleHeight(page != null ? page.title : null);
    }

    private int getTopOffset() {
        int ret = 0;
        if( ticker != null ) {
            ret += Fonts.getTextFont().getHeight() + 2;
        }
        return ret;

    }

    /**
     * Draws only when a repaint or tick is pending, the text is not blank, and an animation thread
     * exists. The panel width is sized for the text plus three dots, so it does not change while
     * the dots cycle.
     */
    private void drawStatus(Graphics g) {
        if( !( (repaintNeeded || statusChanged)
              && !UiHelper.isBlank(statusText) ) ) return;

        if( statusAnimation == null ) return;

        Font font;
        int pad, maxW;
        String trimmed;
        int panelW;
        String shown;
        int panelH;
        int xPos;
        int yPos;

        font = Fonts.getTextFont();
        pad = font.getHeight() / 2;
        // The text is cut to leave room for the dots and a padding of half the font height on each
        // side. For example, with a 16 px font and a 240 px screen, the text gets 240 - 16 -
        // width("...").
        maxW = getWidth() - pad * 2 - TextUtil.stringWidth(font, "...");

        trimmed = TextUtil.truncate(statusText, font, maxW);
        panelW = TextUtil.stringWidth(font, trimmed + "...") + pad * 2;

        switch (animTick % 3) {
        case 0:
            shown = trimmed + ".";
            break;
        case 1:
            shown = trimmed + "..";
            break;
        case 2:
            shown = trimmed + "...";
            break;
        default:
            shown = trimmed;
            break;
        }

        panelH = font.getHeight() + 4;
        xPos = getWidth() - panelW - 1;
        // For example, with a title of 20 and a 16 px font, panelH is 20 and the panel sits at y
        // 41, against the right edge less 1 px.
        yPos = getTitleHeight() + 1 + panelH;                      

        g.setFont(font);
        int rowH = UiHelper.getRowHeight(font);
        // A filled rect offset by 1 px, a border rect and a fill inset by 1 px give the panel its
        // shadow and outline.
        g.setColor(0x6C6969);
        g.fillRoundRect(xPos + 1, yPos + 1, panelW, panelH, rowH, rowH);
        g.setColor(0x5691F0);
        g.fillRoundRect(xPos, yPos, panelW, panelH, rowH, rowH);
        g.setColor(0xFEFEFE);
        g.fillRoundRect(xPos + 1, yPos + 1, panelW - 2, panelH - 2, rowH, rowH);
        g.setColor(0);
        TextUtil.drawText(g, shown, xPos + pad, yPos + 2);
        statusChanged = false;
    }

    /**
     * ticker.messages is a Vector of lines, each an Object[] of tokens. Each token is an Object[]
     * holding an Integer whose bits 16 and up give the advance width and whose low 12 bits give
     * the color passed to rgb4ToRgb8, followed by the text.
     */
    private void drawTicker(Graphics g, int top, int height) {
        // Skips drawing unless a full repaint or scroll step is pending, and when there are no
        // messages.
        if( !(repaintNeeded || scrollDirty ) || ticker.messages == null) return;

        Vector lines = null;
        g.setFont(Fonts.getTextFont());

        int penX = scrollOffset;
        int width = getWidth();
        g.setColor(Theme.hintColor);
        // paint's call passes top 0 and height yOff, so this fills the ticker strip above the
        // title.
        g.fillRect(0, top, width, height);

        lines = ticker.messages;
        int lineCount = lines.size();
        Object[] lineTokens;
        int tokenCount;
        Object[] token;
        int advance;
        int packed;

        // Drawing stops once the pen passes the right edge. A token that ends at or left of x 0 is
        // not drawn but still advances the pen. For example, with an offset of -30 and an advance
        // of 20, the pen is at -10 with nothing drawn, and a next token of 25 is drawn at -10.
        for (int k = 0; k < lineCount; ++k) {
            if (penX >= width)
                break;
            if ((lineTokens = (Object[])lines.elementAt(k)) != null)
                tokenCount = lineTokens.length;
            else
                tokenCount = 0;
            for (int i = 0; i < tokenCount; ++i) {
                token = (Object[])lineTokens[i];
                packed = ((Integer)token[0]).intValue();
                if ((advance = packed >> 16) + penX > 0) {
                    g.setColor(UiHelper
                               .rgb4ToRgb8(packed & 0xFFF));
                    TextUtil.drawText(g, token[1].toString(), penX, top);
                }
                penX += advance;
            }
        }
        scrollDirty = false;
    }


    /** Update the status line text and repaint. */
    public final void setStatusText(String text) {
        this.statusText = text;
        repaint();
    }

    /**
     * Does nothing when the canvas is hidden or a thread is already running; the page is stored so
     * that pushScreen can tell whose animation it is.
     */
    public final void startAnimation(TitledPage page) {
        if( !isShown() ) return;
        if( statusAnimation == null ) {
            statusAnimation = new RefreshThread(this, page);
            statusAnimation.start();
        }

    }

    /**
     * Starts the animation, as startAnimation does, and stops it after the given number of seconds.
     */
    public final void startAnimationTimed(TitledPage page, int time) {
        if( !isShown() ) return;
        if( statusAnimation == null ) {
            statusAnimation = new RefreshThread(this, page);
            statusAnimation.start();
        }
        // One Timer is created and then reused; each call schedules another RepaintTask after time
        // seconds, for example 3000 ms for 3.
        if( popupTimer == null ) {
            popupTimer = new Timer();
        }
        popupTimer.schedule(new RepaintTask(), time * 1000);
    }

    public final void stopAnimation() {
        if (statusAnimation != null)
            statusAnimation.requestStop();
        // Clearing the reference lets the next startAnimation start a fresh thread.
        this.statusAnimation = null;
    }

    /**
     * Moves the dot cycle one step and marks the status panel for redrawing.
     */
    public final void tickAnimation() {
        animTick++;
        statusChanged = true;
        repaint();
    }

    /**
     * Puts the start of the ticker text 5 px in from the left; centerScroll starts it at half the
     * width instead.
     */
    public final void resetScroll() {
        scrollOffset = 5;
    }

    public final void centerScroll() {
        scrollOffset = getWidth() / 2;
    }

    /**
     * Each step moves the ticker 3 px left.
     */
    public final void scrollBy(int totalWidth, boolean step) {
        if( step) {
            scrollOffset -= 3;            
        }

        // Once the whole line, totalWidth wide, has scrolled past the left edge, it wraps to the
        // right edge. For example, with totalWidth = 100 and offset -100, it moves to getWidth() - 1.
        if (scrollOffset + totalWidth <= 0)
            scrollOffset = getWidth() - 1;
        
        // The ticker is marked dirty even without a step, so it is redrawn at the current offset.
        scrollDirty = true;
        repaint();
    }


    /** Dispatch a keypress to the focused widget on the current screen. */
    private void handleKey(int key) {
        // Records the time for the keyRepeated throttle. The back key first closes any open menu,
        // and otherwise sends the cached Back command to the page, which TitledPage.commandAction
        // turns into popScreen. Other keys are mapped to a game action and then passed to the
        // page.
        TitledPage page;
        lastRepeatTime = System.currentTimeMillis();
        if ((page = currentScreen()) == null) {
            return;
        }
        if (key == KeyMap.backKey) {
            if (page.hasOpenMenu()) {
                page.closeMenus();
                repaint();
                return;
            }
            else {
                page.commandAction(getCommand(1),null);
                return;
            }
        }
        KeyMap.toGameAction(this, key);
        page.dispatchKey(key);
        repaint();
    }

    /**
     * Throwables other than out-of-memory are swallowed, so a failing tap leaves the screen
     * unchanged.
     */
    public final void pointerReleased(int x, int y) {

        try {

            this.handlePointer(x, y);
        }
        catch(OutOfMemoryError t) {
            UiHelper.clearCache();            
        }
        catch (Throwable t) {
        }
    }

    /**
     * The page receives y relative to the area below the ticker strip and title.
     */
    public final void pointerPressed(int x, int y) {
        TitledPage page;

        try {
            page = currentScreen();
            page.onPointerPressed(x, y - TitledPage.titleHeight(page.title) - getTopOffset());
        }
        catch(OutOfMemoryError t) {
            UiHelper.clearCache();            
        }
        catch (Throwable t) {
        }
    }


    /**
     * Drags move nothing; they only request a repaint.
     */
    public final void pointerDragged(int x, int y) {
        try {
            repaint();
        }
        catch(OutOfMemoryError t) {
            UiHelper.clearCache();            
        }
        catch (Throwable t) {
        }
    }


    /**
     * A tap in the soft-key bar acts as a soft key. Otherwise an enabled right menu takes it, and
     * failing that the page takes it unless an overlay is set. Either way the page is marked for a
     * full redraw.
     */
    private void handlePointer(int x, int y) {
        boolean handled = false;
        TitledPage page = currentScreen();
        PopupMenu menu = page.rightMenu;

        if( y > getHeight() - ScrollableMenu.getBarHeight() ) {
            // Both tap bounds default to half the width. For example, on a 240 px screen x up to
            // 120 gives softKey1 and anything beyond it gives softKey2, which leaves no middle
            // zone.
            if (x <= page.leftTapX) {
                keyPressed(KeyMap.softKey1);
            }
            else if (x >= page.rightTapX) {
                keyPressed(KeyMap.softKey2);
            }
            else {
                page.closeMenus();
            }
            handled = true;
        }
        else if( menu != null && menu.enabled ) {
            // The menu is offset only by the ticker strip and not by the title.
            menu.handlePointer(x, y - getTopOffset());
            handled = true;
        }

        if( !handled && getOverlay() == null ) {
            page.handlePointer(x, y - TitledPage.titleHeight(page.title) - this.getTopOffset());
        }
        page.repaintNeeded = true;
        repaint();
    }

    /** Return a lazily-created command, or null. */
    public static Command getCommand(int n) {
        if( n < 0 || n >= 10 ) return null;

        if( commands[n] == null ) {
            switch( n ) {
            case 4:
                commands[n] = new Command( "OK", Command.OK, 2 );
                break;
            case 2:
                commands[n] = new Command( "Cancel", Command.CANCEL, 2 );
                break;
            case 8:
                commands[n] = new Command( "Remove", Command.OK, 2 );
                break;
            case 0:
                commands[n] = new Command( "Menu", Command.OK, 1 );
                break;
            case 9:
                commands[n] = new Command( "Select", Command.OK, 2 );
                break;
            case 5:
                commands[n] = new Command( "Login", Command.OK, 2 );
                break;
            case 6:
                commands[n] = new Command( "Accept", Command.OK, 2 );
                break;
            case 7:
                commands[n] = new Command( "Reject", Command.OK, 2 );
                break;
            case 3:
                commands[n] = new Command( "Exit", Command.EXIT, 2 );
                break;
            case 1:
                commands[n] = new Command("Back", Command.BACK,  2);
                break;
            }
        }
        return commands[n];
    }

    /**
     * The height left after the soft-key bar, the ticker strip, one row and 1 px. For example, 320
     * - 20 - 16 - 20 - 1 = 263.
     */
    public final int getAvailableHeight() {

        return getHeight() - ScrollableMenu.getBarHeight() - getTopOffset()
            - ScrollableMenu.getRowHeight() - 1;

    }

    /**
     * Marks the page dirty so that it is fully redrawn when the canvas is shown again.
     */
    public final void hideNotify() {
        TitledPage page;
        if( (page = currentScreen()) == null ) return;

        page.repaintNeeded = true;
    }


    public final void showNotify() {

        Yamee.foreground = true;
    }

    /**
     * The image is loaded once and kept. A failed load is printed and tried again on the next
     * paint, and meanwhile only the fill is drawn.
     */
    private void drawSplash(Graphics g) {
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/ff.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        g.setColor(0xFEFEFE);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (splashImage != null) {
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    
}
