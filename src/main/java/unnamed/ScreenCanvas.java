/*
 * Full-screen canvas that keeps a stack of integer screen ids over a fixed table of nine lazily
 * created screens, paints the screen on top and routes key and pointer input to it. A frame is
 * layered as the current screen's title bar and content, an animated status box shown while a
 * loader thread runs, a scrolling ticker of coloured segments kept by a background MessageWorker,
 * and a popup shown only over the screen that owns it. needsRepaint forces a full redraw, while
 * statusDirty, scrollDirty and the screen's own dirty flag let the status box, ticker and content
 * redraw on their own. While splashMode is set, only a centred splash image is painted and every
 * key callback returns at once.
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

public final class ScreenCanvas extends Canvas
{
    /**
     * Indexed by screen id 0 to 8; a slot is filled on first use by createScreen through getScreen
     * and cleared by unloadScreen only while that id is not on the stack.
     */
    public static BaseScreen[] screens = new BaseScreen[9];
    /**
     * Cache of shared Command objects built on demand by getCommand; removeMenuCommands walks all
     * ten slots.
     */
    private static Command[] menuCommands = new Command[10];
    /**
     * Holds Integer screen ids with the visible screen on top; an empty stack is read as id 1 by
     * currentScreenId and popScreen.
     */
    private Stack screenStack;
    private String statusText;
    private boolean statusDirty;
    /**
     * Its value modulo 3 picks the dot count of the status box and the frame passed to the popup;
     * starting at 2 makes the first frame show three dots.
     */
    private volatile int animFrame;
    /**
     * Non-null while a loader runs; drawStatus draws only in that state, and showLoader starts a
     * new thread only while it is null.
     */
    private LoaderThread loaderTask;
    private Timer loaderTimer;
    /**
     * Time of the last key handled by handleKey, used by keyRepeated to hold back repeats for 150
     * ms.
     */
    private long lastKeyTime;
    
    /**
     * Set when a repeat is replayed as a press and reset to 0 on key release.
     */
    public long lastRepeatTime;
    
    /**
     * Forces title, content, status and ticker to redraw on the next paint; paint clears it at the
     * end.
     */
    public boolean needsRepaint;
    /**
     * Static, so one popup is shared by all screens; paint draws it only when its owner is the
     * current screen.
     */
    private static Popup dialog;
    private MessageWorker worker;
    /**
     * X position of the first ticker segment; scrollBy lowers it and it goes negative as text
     * scrolls off the left edge.
     */
    private int scrollOffset;
    private boolean scrollDirty;
    
    public static boolean splashMode = true;
    
    public ScreenCanvas()
    {
        // The worker thread starts here, so postMessage works as soon as the canvas exists, and
        // the non-null worker makes getTopOffset reserve the ticker line.
        super.setFullScreenMode(true);
        screenStack = new Stack();
            
        statusText = "";
        animFrame = 2;
        
        loaderTask = null;
        
        worker = new MessageWorker(this);
        worker.start();
        
        needsRepaint = true;
    }
    
    public final void postMessage(final String message, final String parseMode)
    {
        // Only queues the text; parsing into ticker lines happens on the worker thread.
        worker.enqueue(message, parseMode);
    }
    
    public final void keyRepeated(final int keyCode)
    {
        if (splashMode)
        {
            return;
        }
        
        try
        {
        switch (this.getGameAction(keyCode))
        {
            // Only the four directions repeat; other actions fire once on press or release.
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.UP:
            case Canvas.DOWN:
                /* ignore repeats that come too soon after the last handled key */
                if (System.currentTimeMillis() >= (lastKeyTime + 150L))
                {
                    // Reached only 150 ms or more after handleKey last ran: with a key handled at
                    // 1000 ms, a repeat at 1100 ms is dropped and one at 1150 ms is replayed as a
                    // fresh press.
                    lastRepeatTime = System.currentTimeMillis();
                    keyPressed(keyCode);
                }
                
                break;
                
            default:
                
                /* do nothing */
                
                break;
        }
        }
        catch (OutOfMemoryError _oom)
        {
            // Errors are absorbed here so a failing repeat never escapes the key callback.
            StringUtil.handleOutOfMemory();
            return;
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public final void keyReleased(final int keyCode)
    {
        if (splashMode)
        {
            return;
        }
        
        // Any release ends the current repeat run.
        lastRepeatTime = 0L;
        
        try
        {
            // Digit and input keys act on release, matched by keyPressed skipping them, so each
            // press of such a key is handled once.
            if (KeyMapper.isDigitKey(keyCode) || StringUtil.isInputKey(keyCode))
            {
                handleKey(keyCode);
            }
        }
        catch (OutOfMemoryError _oom)
        {
            StringUtil.handleOutOfMemory();
        }
    }
    
    public final void keyPressed(final int keyCode)
    {
        if (splashMode)
        {
            return;
        }
        
        // The key name is recorded before any filtering, so keys handled on release are recorded
        // too.
        KeyMapper.recordKeyName(this, keyCode);
        
        try
        {
            if (KeyMapper.isDigitKey(keyCode) || StringUtil.isInputKey(keyCode))
            {
                /* these keys are handled on release */
                return;
            }
            
            handleKey(keyCode);
        }
        catch (OutOfMemoryError _oom)
        {
            StringUtil.handleOutOfMemory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void sizeChanged(final int w, final int h)
    {
        synchronized (this)
        {
            // Only a repaint is needed, because paint reads getWidth and getHeight on each frame
            // and no size is stored.
            repaint();
        }
    } 
    
    /**
     * Cached splash image; paint drops it once splash mode ends so the image can be collected.
     */
    private Image splash = null;
    
    public final synchronized void paint(final Graphics graphics)
    {
        if (splashMode)
        {
            drawSplash(graphics);
            return;
        }
        else
        {
            splash = null;
        }
        
        // May create the screen if its slot is empty.
        final BaseScreen _screen = currentScreen();
        
        if (_screen == null)
        {
            return;
        }
        
        try
        {
            // Vertical space of the ticker line, reserved above the title.
            final int _offsetY = getTopOffset();
            int _titleHeight = 0;
            
            // Content redraws only on a full repaint or when the screen marked itself dirty; other
            // frames repaint only the status box and ticker on top. The current screen must be a
            // ListScreen, otherwise the cast throws and the exception is logged below.
            if (needsRepaint || ((ListScreen)_screen).dirty)
            {
                if (_screen.title != null)
                {
                    // Height depends on the title text, so it is measured per frame.
                    _titleHeight = getTitleHeight();
                    
                    Graphics _g = graphics;

                    /* this covers up anything below it */
                    StringUtil.fillGradient(_g, Colors.titleGradientTop, Colors.titleGradientBottom, 0, _offsetY, this.getWidth(), _titleHeight);

                    /* title bar lines */
                    _g.setColor(Colors.titleLineTop);
                    _g.drawLine(0, _offsetY, this.getWidth(), _offsetY);
                    _g.setColor(Colors.titleLineBottom);
                    _g.drawLine(0, _offsetY + _titleHeight - 1, this.getWidth(), _offsetY + _titleHeight - 1);

                    /* title */
                    _g.setFont(BaseScreen.getTitleFont());
                    _g.setColor(Colors.titleText);
                    _screen.drawTitle(graphics, 0, _offsetY, this.getWidth());
                }
                
                // Content gets the space between title and soft bar: on 240x320 with top offset
                // 14, title 20, spacing 2 and soft bar 24, it starts at y 36 and is 320-24-20-2-14
                // = 260 pixels high.
                final int _titleSpacing = _screen.titleSpacing;
                
                ((ListScreen)_screen).paintContent(graphics, 0, _offsetY + _titleHeight + _titleSpacing, this.getWidth(), this.getHeight() - ListScreen.getSoftBarHeight() - _titleHeight - _titleSpacing - _offsetY);
                ((ListScreen)_screen).dirty = false;
            }
            
            // Status and ticker are drawn after the content so they sit on top of it.
            drawStatus(graphics);
            
            drawTicker(graphics, 0, _offsetY);
            
            // A popup left over from another screen stays hidden until its owner is current again.
            if ((dialog != null) && dialog.visible && (dialog.owner == _screen))
            {
                dialog.paint(graphics, animFrame % 3);
            }
        }
        catch (OutOfMemoryError _oom)
        {
            StringUtil.handleOutOfMemory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Cleared even when painting threw, so a failing frame does not force full redraws over
        // and over.
        needsRepaint = false;
    }
    
    public final BaseScreen currentScreen()
    {
        return getScreen(currentScreenId());
    }
    
    public final int currentScreenId()
    {
        try
        {
            // The top of the stack is the visible screen.
            return ((Integer)screenStack.peek()).intValue();
        }
        catch (EmptyStackException e)
        {
        }
        
        // An empty stack falls back to screen id 1.
        return 1;
    }
    
    public final BaseScreen getScreen(final int screenId)
    {
        // Ids of 9 or more yield null, which paint and hideNotify treat as nothing to do.
        if (screenId >= screens.length)
        {
            return null;
        }
        
        // Screens are built on first request rather than up front.
        if (screens[screenId] == null)
        {
            createScreen(screenId);
        }
        
        return screens[screenId];
    }
    
    /**
     * Does nothing without a popup; otherwise a full redraw is forced since showing or hiding the
     * popup changes what the content area must show.
     */
    public final void setDialogVisible(final boolean dialogVisible)
    {
        if (dialog != null)
        {
            dialog.setVisible(dialogVisible);
            needsRepaint = true;
            repaint();
        }
    }
    
    public static Popup getDialog()
    {
        return dialog;
    }
    
    /**
     * Replaces the shared popup for every screen.
     */
    public final void setDialog(Popup popup)
    {
        dialog = popup;
        repaint();
    }
    
    /**
     * Slots stay filled, so getCommand later returns the same objects and can add them back.
     */
    public final void removeMenuCommands()
    {
        /* remove any commands */
        for (int i = 0; i < 10; i++)
        {
            final Command cmd = menuCommands[i];
            
            if (cmd != null)
            {
                removeCommand(cmd);
            }
        }
    }
    
    /**
     * An id already on the stack cuts the stack at that point before being pushed, so each id
     * appears once: with [1,6,4], pushing 6 removes index 1 onward giving [1], then pushes to
     * [1,6].
     */
    public final void pushScreen(final int screenId, final boolean triggerPaint)
    {
        for (int i = 0; i < screenStack.size(); i++)
        {
            if (((Integer)screenStack.elementAt(i)).intValue() == screenId)
            {
                /* drop the screen and everything above it */
                while (screenStack.size() > i)
                {
                    screenStack.removeElementAt(i);
                }
            }
        }
        
        screenStack.push(new Integer(screenId));
        
        final BaseScreen _screen = getScreen(screenId);
        
        // prepare and show run on every push, including when the screen was already on top.
        _screen.prepare();
        _screen.show();
        
        /* hide the loader if set for a different screen */
        if (loaderTask != null)
        {
            // A running loader is kept only if it belongs to the screen just pushed.
            if (loaderTask.screen != _screen)
            {
                hideLoader();
            }
        }
        
        // Makes this canvas the current Displayable; without it the stack changes but the display
        // may show something else.
        if (triggerPaint)
        {
            Yamee.getDisplay().setCurrent(this);
        }
        
        repaint();
    }
    
    public final void navigateTo(final int screenId)
    {
        pushScreen(screenId, true);
    }
    
    public final void setCommandTarget(final BaseScreen target)
    {
        ((ListScreen)target).commandTarget = target;
        
        super.setCommandListener(target);
    }
    
    /**
     * Id 3 takes the main screen object from Yamee instead of building a new one; ids not listed
     * leave the slot null.
     */
    private static void createScreen(final int index)
    {
        switch (index)
        {
            case 5:
                screens[index] = new LoginScreen();
                break;
                
            case 2:
                screens[index] = new StartScreen();
                break;
                
            case 1:
                screens[index] = new ContactListScreen("Contact List");
                break;
                
            case 3:
                screens[index] = Yamee.getMainScreen();
                break;
                
            case 4:
                screens[index] = new SettingsScreen();
                break;
                
            case 6:
                screens[index] = new ChatScreen();
                break;
                
            case 8:
                screens[index] = new AboutScreen();
                break;
                
            case 7:
                screens[index] = new InputScreen("");
                break;
                
            case 0:
                screens[index] = new HomeScreen();
                break;
        }
    }
    
    public final void clearScreenStack()
    {
        // After this, currentScreenId reports 1 until something is pushed.
        screenStack.removeAllElements();
    }
    
    public final void unloadAllScreens()
    {
        // unloadScreen skips every id still on the stack, so only screens off the stack are
        // dropped.
        for (int i = 0; i < 9; i++)
        {
            unloadScreen(i);
        }
        
        System.gc();
    }
    
    public final void unloadInactiveScreens()
    {
        System.gc();
        
        // The current screen is on the stack, so it and every other stacked screen survive the
        // loop.
        final int currentId = currentScreenId();

        for (int i = 0; i < 9; i++)
        {
            if (currentId != i)
            {
                unloadScreen(i);
            }
        }
        
        System.gc();
        
        // Pushing the current id again keeps the stack the same but runs prepare and show again.
        navigateTo(currentId);
    }
    
    private static boolean isScreenLoaded(final int screenId)
    {
        // Bounds check for both ends of the table.
        if (screenId < 0 || screenId >= 9)
        {
            return false;
        }
        
        if (screens[screenId] != null)
        {
            return true;
        }
        
        return false;
    }
    
    private void unloadScreen(final int screenId)
    {
        /* must not be on stack */
        if (isScreenLoaded(screenId) && !isOnStack(screenId))
        {
            screens[screenId] = null;
        }
    }
    
    private boolean isOnStack(final int screenId)
    {
        // Stack.search returns a 1-based distance from the top, or -1 when absent.
        if (screenStack.search(new Integer(screenId)) > -1)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Drops the top id, then navigates to the next one, whose push cuts and re-adds it in place:
     * [1,6,4] becomes [1,6]; with one entry left, the empty stack leads to id 1 and gives [1].
     */
    public final void popScreen()
    {
        try
        {
            screenStack.pop();
        }
        catch (EmptyStackException e)
        {
        }
        
        int screenId;
        
        try
        {
            screenId = ((Integer)screenStack.peek()).intValue();
        }
        catch (EmptyStackException e)
        {
            screenId = 1;
        }
        
        navigateTo(screenId);
    }
    
    private int getTitleHeight()
    {
        final BaseScreen _screen = currentScreen();
        // A null screen passes a null title to the height measure.
        final String _title = (_screen != null) ? _screen.title : null;
        
        return BaseScreen.getTitleHeight(_title);
    }
    
    private int getTopOffset()
    {
        /* height of the ticker line above the title */
        int offset = 0;
        
        if (worker != null)
        {
            // The constructor sets worker, so this adds the default font height plus 2 pixels of
            // ticker line.
            offset += Fonts.getDefaultFont().getHeight() + 2;
        }
        
        return offset;
    }
    
    private void drawStatus(final Graphics graphics)
    {
        // Drawn only while a loader runs with a non-empty text, and only on a full repaint or
        // after an animation tick.
        if ((!(needsRepaint || statusDirty)) ||
            StringUtil.isEmpty(statusText) ||
            loaderTask == null)
        {
            return;
        }
        
        final Font _font = Fonts.getDefaultFont();
        // Horizontal padding is half the font height.
        final int _paddingX = _font.getHeight() / 2;
        // Room for three dots is kept so the text never needs trimming as the dots change; with
        // width 240, font height 16 and dots 12 pixels wide, text may use 240 - 16 - 12 = 212
        // pixels.
        final int _maxWidth = (this.getWidth() - 2 * _paddingX) - GfxUtil.stringWidth(_font, "...");
        
        /* trim to max width */
        String _label = GfxUtil.truncate(statusText, _font, _maxWidth);
        
        /* width of the assembled label, including ellipses */
        final int _width = (2 * _paddingX) + GfxUtil.stringWidth(_font, _label + "...");
        
        /* append the animation ellipses */
        switch (animFrame % 3)
        {
            // The box width was computed with three dots, so it stays the same across the three
            // frames.
            case 0:
                _label = _label + ".";
                break;
                
            case 1:
                _label = _label + "..";
                break;
                
            case 2:
                _label = _label + "...";
                break;
        }
        
        final int _marginX = 1;
        final int _marginY = 1;
        final int _h = _font.getHeight() + 4;
        // Right-aligned, one pixel from the right edge.
        final int _x = (this.getWidth() - _width) - _marginX;
        // Placed one row below the title, measured from the top of the canvas.
        final int _y = getTitleHeight() + 1 + _h;
        final Graphics _g = graphics;
        
        _g.setFont(_font);
        
        // Corner radius comes from the font so the shape scales with text size.
        final int _round = StringUtil.cornerRadius(_font);
        
        /* shadow */
        _g.setColor(0x6C6969);
        // Shadow is offset one pixel down and right; the border is drawn at x,y and the fill is
        // inset one pixel on every side, leaving a one-pixel border with the shadow showing past
        // its lower right.
        _g.fillRoundRect(_x + _marginX, _y + _marginY, _width, _h, _round, _round);
        
        /* border */
        _g.setColor(0x5691F0);
        _g.fillRoundRect(_x, _y, _width, _h, _round, _round);
        
        /* fill */
        _g.setColor(0xfefefe);
        _g.fillRoundRect(_x + _marginX, _y + _marginY, _width - (2 * _marginX), _h - (2 * _marginY), _round, _round);
        
        _g.setColor(0x000000);
        
        GfxUtil.drawString(graphics, _label, _x + _paddingX, _y + 2);
        
        // Cleared so the next frame redraws the box only after another tick or full repaint.
        statusDirty = false;
    }
    
    private void drawTicker(final Graphics graphics, final int y, final int height)
    {
        // worker.lines is a Vector of lines, each an array of segments holding an Integer info
        // word and the text; the high 16 bits give the advance in pixels and the low bits a colour
        // passed to StringUtil.toRgb.
        if ((!(needsRepaint || scrollDirty)) || worker.lines == null)
        {
            return;
        }
        
        graphics.setFont(Fonts.getDefaultFont());
        
        int _offset = 0;
        final int _width = this.getWidth();
        
        graphics.setColor(Colors.tickerBackground);
        // Background is cleared before the text so earlier scroll positions don't remain.
        graphics.fillRect(0, y, _width, height);
        
        final Vector _lines = worker.lines;
        final int _size = _lines.size();
        
        int i;
        
        // Stops once the next segment would start past the right edge.
        for (i = 0; i < _size && (scrollOffset + _offset) < _width; i++)
        {
            final Object[] _line = (Object[])_lines.elementAt(i);
            final int _len = _line != null ? _line.length : 0;
            int k;

            for (k = 0; k < _len; k++)
            {
                final Object[] _segment = (Object[])_line[k];
                final int _info = ((Integer)_segment[0]).intValue();
                final int _advance = _info >> 16;
                final int _color = _info & 0x0FFF;
                
                // Segments entirely left of the edge are skipped but still advance the position:
                // at offset -50 a 40-pixel segment ends at -10 and is not drawn, and the next one
                // starts at -10 and is drawn clipped.
                if ((scrollOffset + _offset) + _advance > 0)
                {
                    graphics.setColor(StringUtil.toRgb(_color));
                    GfxUtil.drawString(graphics, _segment[1].toString(), scrollOffset + _offset, y);
                }
                
                _offset += _advance;
            }
        }

        scrollDirty = false;
    }
    
    public final void setStatusText(final String statusText)
    {
        // The text shows only while a loader runs; see drawStatus.
        this.statusText = statusText;
        repaint();
    }
    
    public final void showLoader(final BaseScreen screen)
    {
        // Nothing starts while the canvas is hidden.
        if (!isShown())
        {
            return;
        }
        
        // At most one loader runs; a second call keeps the existing one even when it was started
        // for another screen.
        if (loaderTask == null)
        {
            loaderTask = new LoaderThread(this, screen);
            loaderTask.start();
        }
    }
    
    /* show loader for # seconds */
    public final void showTimedLoader(final BaseScreen screen, int delay)
    {
        if (!isShown())
        {
            return;
        }
        
        if (loaderTask == null)
        {
            final LoaderThread loaderThread = new LoaderThread(this, screen);
            loaderThread.start();
            loaderTask = loaderThread;
        }
        
        if (loaderTimer == null)
        {
            loaderTimer = new Timer();
        }
        // The delay is in seconds, so 5 schedules the TimeoutTask after 5000 ms; the Timer is made
        // on first use and reused, and each call adds another task.
        loaderTimer.schedule(new TimeoutTask(), delay * 1000);
    }
    
    public final void hideLoader()
    {
        if (loaderTask != null)
        {
            // Cancelled and then cleared, so the next showLoader starts a fresh thread.
            loaderTask.cancel();
        }
        
        loaderTask = null;
    }
    
    public final void advanceStatusAnim()
    {
        // One call moves the dots one step: 3 dots, then 1, 2, 3 again.
        animFrame++;
        statusDirty = true;
        repaint();
    }
    
    public final void resetScroll()
    {
        // Restarts the ticker 5 pixels in from the left edge.
        scrollOffset = 5;
    }
    
    public final void centerScroll()
    {
        // Starts the ticker halfway across the canvas.
        scrollOffset = this.getWidth() / 2;
    }
    
    public final void scrollBy(final int totalWidth, final boolean step)
    {
        if (step)
        {
            // Each step moves the ticker 3 pixels left.
            scrollOffset -= 3;
        }
        
        // Once the whole ticker, totalWidth pixels wide, has moved past the left edge, it restarts
        // at the right edge. For example, with width 240, totalWidth = 500 and offset -500, the
        // offset becomes 239.
        if (scrollOffset + totalWidth <= 0)
        {
            scrollOffset = this.getWidth() - 1;
        }
        
        scrollDirty = true;
        repaint();
    }
    
    private void handleKey(final int keyCode)
    {
        // Stamp used by keyRepeated to hold back repeats.
        lastKeyTime = System.currentTimeMillis();
        
        final BaseScreen screen = currentScreen();
        
        if (screen == null)
        {
            return;
        }
        
        // Back first closes an open menu; only when none is open does it send the Back command to
        // the screen, with a null Displayable.
        if (keyCode == KeyMapper.backKeyCode)
        {
            if (((ListScreen)screen).isMenuOpen())
            {
                screen.toggleMenu();
                
                repaint();
                
                return;
            }
            
            screen.commandAction(getCommand(1), null);
        }
        else
        {
            // Other keys are first mapped to actions, then passed to the screen itself.
            KeyMapper.mapKeyToAction(this, keyCode);
            
            ((ListScreen)screen).handleKey(keyCode);
            
            repaint();
        }
    }
    
    public final void pointerReleased(final int x, final int y)
    {
        try
        {
            // Errors from a release are absorbed so they never reach the pointer callback.
            handlePointer(x, y);
        }
        catch (OutOfMemoryError _oom)
        {
            StringUtil.handleOutOfMemory();
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public final void pointerPressed(final int x, final int y)
    {
        try
        {
            final BaseScreen _s = currentScreen();
        
            // Y is moved into content coordinates: a tap at y 100 with title height 20 and top
            // offset 14 reaches the screen as y 66.
            _s.onPointerPressed(x, y - BaseScreen.getTitleHeight(_s.title) - getTopOffset());
        }
        catch (OutOfMemoryError _oom)
        {
            StringUtil.handleOutOfMemory();
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public final void pointerDragged(final int x, final int y)
    {
        try
        {
            // Dragging only redraws; the screen receives no drag position.
            repaint();
        }
        catch (OutOfMemoryError _oom)
        {
            StringUtil.handleOutOfMemory();
        }
        catch (Throwable t)
        {
            return;
        }
    }

    private void handlePointer(final int x, final int y)
    {
        boolean handled = false;
        
        final BaseScreen screen   = currentScreen();
        final MenuCommand _menu   = ((ListScreen)screen).menu;
        
        // The strip at the bottom is the soft bar: on a 320-pixel canvas with a 24-pixel bar, y
        // above 296 lands there. Left of leftSoftEdge acts as the left soft key, right of
        // rightSoftEdge as the right one, and between them toggles the menu.
        if (y > (this.getHeight() - ListScreen.getSoftBarHeight()))
        {
            if (x <= screen.leftSoftEdge)
            {
                keyPressed(KeyMapper.leftSoftKeyCode);
            }
            else if (x >= screen.rightSoftEdge)
            {
                keyPressed(KeyMapper.rightSoftKeyCode);
            }
            else
            {
                screen.toggleMenu();
            }
            
            handled = true;
        }
        else if (_menu != null && _menu.visible)
        {
            // The open menu takes the tap with only the ticker offset removed from y.
            _menu.onPointerReleased(x, y - getTopOffset());
            
            handled = true;
        }
        
        /* don't pass the click when a dialog is showing */
        if (!handled && (getDialog() == null || !getDialog().visible))
        {
            ((ListScreen)screen).onPointerReleased(x, y - BaseScreen.getTitleHeight(screen.title) - getTopOffset());
        }
        
        ((ListScreen)screen).dirty = true;
        // Marks the content dirty so any change from the tap is drawn.
        repaint();
    }
    
    public static Command getCommand(final int idx)
    {
        // Out-of-range indexes yield null.
        if (idx < 0 || idx > 10)
        {
            return null;
        }
        
        // Built once per index, so every caller shares the same Command, which lets
        // removeMenuCommands remove the same objects that were added.
        if (menuCommands[idx] == null)
        {
            switch (idx)
            {
                case 0:
                    // Menu has priority 1; all other commands use 2.
                    menuCommands[idx] = new Command("Menu",
                        Command.OK, 1);
                    break;
                case 1:
                    menuCommands[idx] = new Command("Back",
                        Command.BACK, 2);
                    break;
                case 2:
                    menuCommands[idx] = new Command("Cancel",
                        Command.CANCEL, 2);
                    break;
                case 3:
                    menuCommands[idx] = new Command("Exit",
                        Command.EXIT, 2);
                    break;
                case 4:
                    menuCommands[idx] = new Command("OK",
                        Command.OK, 2);
                    break;
                case 5:
                    menuCommands[idx] = new Command("Login",
                        Command.OK, 2);
                    break;
                case 6:
                    menuCommands[idx] = new Command("Accept",
                        Command.OK, 2);
                    break;
                case 7:
                    menuCommands[idx] = new Command("Reject",
                        Command.OK, 2);
                    break;
                case 8:
                    menuCommands[idx] = new Command("Remove",
                        Command.OK, 2);
                    break;
                case 9:
                    menuCommands[idx] = new Command("Select",
                        Command.OK, 2);
                    break;
            }
        }
        
        return menuCommands[idx];
    }
    
    public final int getContentHeight()
    {
        // Canvas height less soft bar, ticker line, header and one pixel: with 320, 24, 14 and a
        // 20-pixel header this gives 261.
        return (this.getHeight() - ListScreen.getSoftBarHeight() - getTopOffset() -
                ListScreen.getHeaderHeight() - 1);
    }

    public final void hideNotify()
    {
        final ListScreen _listScreen = (ListScreen)currentScreen();
        
        if (_listScreen == null)
        {
            return;
        }
        
        // Marks the content dirty so it redraws fully when the canvas is shown again.
        _listScreen.dirty = true;
    }

    public final void showNotify()
    {
        // Tells Yamee the canvas has been on screen.
        Yamee.canvasShown = true;
    }
    
    private void drawSplash(final Graphics graphics)
    {
        try
        {
            // The image is loaded once and reused on each splash frame.
            if (splash == null)
            {
                splash = Image.createImage("/ff.png");
            }
        }
        catch (IOException e)
        {
            // On a failed load the background is still filled, so a blank splash is shown.
            e.printStackTrace();
        }
        
        graphics.setColor(0xfefefe);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        if (splash != null)
        {
            // Centred by using the canvas midpoint as the anchor.
            graphics.drawImage(splash, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
