package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.Yamee;

/**
 * Chat screen for one contact: menu, optional stored history and a smiley picker.
 */
public final class ChatScreen2 extends BaseScreen implements MenuListener, SmileyTable {

    /** Set while the chat is bound to a session; hides the buzz and history entries. */
    private boolean sessionActive = false;

    /** Set while the smiley picker is open. */
    public static boolean smileyPickerOpen = false;

    /** Sheet of 15x15 smiley icons, eight per row. */
    public static javax.microedition.lcdui.Image smileySheet;

    /** Whether the stored history is shown above the messages. */
    private boolean historyVisible = false;

    /** History lines loaded for this contact. */
    private String[] historyLines;

    public String contactName;

    /** Background colour given to the list. */
    private int themeColor = 16316664;

    /** Background colour of the last added message. */
    private int messageColor = ((ListScreen) this).backgroundColor;

    /** Session to send through, if any. */
    public ChatSession session;

    /**
     * Starts the history load before the menu is built; until the thread finishes, historyLines
     * stays null and showHistory treats that as no history.
     */
    public ChatScreen2(String contactName) {
        super(contactName);
        ((ListScreen) this).backgroundColor = themeColor;
        ((ListScreen) this).commandListener = this;
        ((ListScreen) this).defaultCommand = ScreenCanvas.getCommand(1);
        this.contactName = contactName;
        loadHistoryAsync();
        rebuildMenu();
    }

    /** Loads the stored history of this contact in the background. */
    private void loadHistoryAsync() {
        new Thread() {
            public void run() {
                // Runs on the loader thread, so the lines arrive through the static setter rather
                // than in the constructor.
                setHistoryLines(ChatScreen2.this, HistoryStore.load(contactName));
            }
        }.start();
    }

    /* ── Menu ────────────────────────── */

    private void rebuildMenu() {
        ((ListScreen) this).setLeftMenu(null);
        ((ListScreen) this).setRightMenu(null);
        Vector cmds = new Vector();
        // The offline-message chat only offers Close.
        if (!contactName.equals("offline message")) {
            cmds.addElement(new MenuItem("Send Message"));
            if (!sessionActive)
                cmds.addElement(new MenuItem("Send Buzz"));
            cmds.addElement(new MenuItem("Send Smiley"));
            if (!sessionActive) {
                cmds.addElement(new MenuItem(historyVisible ? "Hide Chat History"
                                                                : "Show Chat History"));
                cmds.addElement(new MenuItem("Delete History"));
            }
        }
        cmds.addElement(new MenuItem("Close Chat"));
        ((ListScreen) this).setLeftMenu(new MenuCommand("Menu", cmds, this));
        ((ListScreen) this).defaultCommand = ScreenCanvas.getCommand(1);
    }

    public final void setContact(String contact, boolean sessionActive) {
        if (!StringUtil.isEmpty(contact)) {
            super.title = contact;
            this.contactName = contact;
        }
        this.sessionActive = sessionActive;
        rebuildMenu();
    }

    public final void setSession(ChatSession session) {
        this.session = session;
        sessionActive = true;
    }

    /** Adds a message line; an empty author marks a system line. Lines outside a session are stored in the history. */
    public final void addMessage(String author, String text, boolean isNotification) {
        // The buzz marker text is displayed as "BUZZ!!!" instead of the raw code.
        if (text.equals("<ding>")) text = "BUZZ!!!";
        if (isNotification) messageColor = Colors.highlightBackground;
        else messageColor = ((ListScreen) this).backgroundColor;
        // Author "bob" with text "hi" gives "bob : hi"; an empty author gives the text alone.
        final String bodyText = author + (author.length() > 0 ? " : " : "") + text;
        final MessageItem element;
        element = new MessageItem( bodyText );
        element.backgroundColor = messageColor;
        // A system line always gets the plain list background, even when it is flagged as a
        // notification.
        if (author.length() == 0) {
            element.textColor = Colors.systemText;
            element.backgroundColor = ((ListScreen) this).backgroundColor;
        }
        ((ListScreen) this).addItem(element);
        ((ListScreen) this).scrollTo(element);
        // Only authored, non-empty lines outside a session are stored. Notifications are keyed by
        // their author, and other lines by this chat's contact.
        if (author.length() > 0 && text.length() > 0 && !sessionActive) {
            final String key = isNotification ? author : contactName;
            HistoryStore.append( key, bodyText );
        }
    }

    /** Enables the previous/next chat indicators from this chat's position among the open chats. */
    public final void updateNavigation() {
        ((ListScreen) this).showNavigation = true;
        // Both indicators stay off when the contact is not among the open chats (index -1). For
        // example, index 0 of 3 chats enables only next.
        super.hasPrevious = false;
        super.hasNext = false;
        if (!StringUtil.isEmpty(contactName)) {
            final int index = Yamee.indexOfChat(contactName), count = Yamee.chatCount();
            if (index >= 0 && index < count) {
                if (index > 0) super.hasPrevious = true;
                if (index < count - 1) super.hasNext = true;
            }
        }
    }

    /* ── key handling / commands ─────────────────────────────── */

public final void commandAction(Command command, Displayable displayable) {
    try {
        if (command == List.SELECT_COMMAND) {
            // With the smiley picker open, select sends the chosen smiley.
            if (smileyPickerOpen) {
                smileyPickerOpen = false;
                // Hides the picker dialog before sending, so the chat is visible when the sent
                // line appears.
                if (ScreenCanvas.getDialog() != null) ((ListScreen) this).canvas.setDialogVisible(false);
                sendText(getSmileyCode(Popup.selectedIndex));
                return;
            }
            sendMessage();
            return;
        }
        final String lbl = command.getLabel();
        // Back and Cancel close the innermost layer first: the menu, then this screen's dialog,
        // then the picker, and otherwise leave to screen 1.
        if ("Back".equals(lbl) || "Cancel".equals(lbl)) {
            if (((ListScreen) this).isMenuOpen()) { ((BaseScreen) this).closeMenu(); ((Canvas) Yamee.getInstance()).repaint(); }
            else if (ScreenCanvas.getDialog() != null && ScreenCanvas.getDialog().owner == this) { ((ListScreen) this).canvas.setDialogVisible(false); rebuildMenu(); }
            else if (smileyPickerOpen) { smileyPickerOpen = false; updateNavigation(); }
            else Yamee.getInstance().showScreen(1);
            // Cancel always clears the picker flag, even when the dialog branch handled it.
            if ("Cancel".equals(lbl)) smileyPickerOpen = false;
            return;
        }
        if ("Select".equals(lbl)) {
            smileyPickerOpen = false;
            if (ScreenCanvas.getDialog() != null) ((ListScreen) this).canvas.setDialogVisible(false);
            sendText(getSmileyCode(Popup.selectedIndex));
            return;
        }
        super.commandAction(command, displayable);
    } catch (OutOfMemoryError oom) { StringUtil.onOutOfMemory(); }
        catch (Exception er) { er.printStackTrace(); }
}

    /**
     * Left/right move through the smileys or switch to the neighbouring chat; up/down move a
     * smiley row. Other keys go to the base screen, and an unhandled select key acts as select.
     */
    public final void handleKey(int keyCode) {
        try {
        final int action = KeyMapper.mapKeyToAction(((ListScreen) this).canvas, keyCode);
        // 42 is the '*' key code (Canvas.KEY_STAR). It is handled before any other mapping.
        if (keyCode == 42) { Yamee.handleStarKey(); ((ListScreen) this).keyHandled = true; return; }
        if (action == Canvas.LEFT) {
            if (smileyPickerOpen) {
                // Wraps from the first smiley to the last.
                if (--Popup.selectedIndex < 0) Popup.selectedIndex = SmileyTable.SMILEYS.length - 1;
            } else { final int i = Yamee.indexOfChat(contactName); if (i > 0) Yamee.showChat(i - 1); }
            ((ListScreen) this).keyHandled = true; return;
        }
        if (action == Canvas.RIGHT) {
            if (smileyPickerOpen) {
                // Wraps from the last smiley to the first.
                if (++Popup.selectedIndex > SmileyTable.SMILEYS.length - 1) Popup.selectedIndex = 0;
            } else { final int i = Yamee.indexOfChat(contactName); if (i < Yamee.chatCount() - 1) Yamee.showChat(i + 1); }
            ((ListScreen) this).keyHandled = true; return;
        }
        if (action == Canvas.UP && smileyPickerOpen) {
            // A row is 8 icons wide. Moving up from the top row jumps to the last smiley, not to
            // the same column; for example 3 - 8 = -5 goes to the last index.
            if ((Popup.selectedIndex -= 8) < 0) Popup.selectedIndex = SmileyTable.SMILEYS.length - 1;
            ((ListScreen) this).keyHandled = true; return;
        }
        if (action == Canvas.DOWN && smileyPickerOpen) {
            // Moving down past the end goes to index 0.
            if ((Popup.selectedIndex += 8) > SmileyTable.SMILEYS.length - 1) Popup.selectedIndex = 0;
            ((ListScreen) this).keyHandled = true; return;
        }
        // The base screen gets the key first. Select is only turned into SELECT_COMMAND when the
        // base screen left it unhandled, and the listener is this screen, set in the constructor.
        super.handleKey(keyCode);
		if (((ListScreen) this).keyHandled) return;
        if (KeyMapper.isSelectKey(((ListScreen) this).canvas, keyCode)) { ((ListScreen) this).commandListener.commandAction(List.SELECT_COMMAND, ((ListScreen) this).canvas); ((ListScreen) this).keyHandled = true; }
        } catch (OutOfMemoryError oom) { StringUtil.onOutOfMemory(); }
            catch (Exception er) { er.printStackTrace(); }
        }

    public final void onMenuItemSelected(MenuCommand menu, MenuItem item) {
        if (item.text.equals("Send Buzz")) sendBuzz();
        else if (item.text.equals("Send Message")) sendMessage();
        else if (item.text.equals("Send Smiley")) {
            // The flag must be set before the popup opens, because commandAction uses it to send
            // the chosen smiley.
            smileyPickerOpen = true;
            final Popup popup = new Popup(this, "Send Smiley", loadSmileySheet(), ScreenCanvas.getCommand(9), ScreenCanvas.getCommand(2), this);
            Yamee.getInstance().showPopup(popup);
        } else if (item.text.equals("Show Chat History"))  showHistory();
        else if (item.text.equals("Hide Chat History")) hideHistory();
        else if (item.text.equals("Delete History")) {
            // Removes the shown lines while the end marker is still in the list. Clearing
            // historyLines makes a later Show display "-- No History --".
            hideHistory();
            HistoryStore.delete(contactName);
            historyLines = null;
        } else if (item.text.equals("Close Chat")) {
            // Errors while closing the session are only printed. The session state is still reset
            // and the chat still closes.
            if (sessionActive && session != null && Yamee.client.connection != null) {
                try { Yamee.client.connection.closeSession(session); }
                catch (IllegalStateException e) { e.printStackTrace(); }
                catch (ProtocolException e) { e.printStackTrace(); }
                catch (IOException e) { e.printStackTrace(); }
                sessionActive = false;
                session = null;
            }
			Yamee.closeChat(contactName);
            // Shows the current chat if any chats remain, otherwise screen 1.
            if (Yamee.chatCount() > 0) { Yamee.showChat(Yamee.currentChat); } else Yamee.getInstance().showScreen(1);
        }
    }

    /** Inserts the stored history lines at the top, followed by an end marker. */
    private void showHistory() {
        // Prevents inserting the history a second time.
        if (historyVisible) return;
        final int n = historyLines != null ? historyLines.length : 0;
        for (int k = 0; k < n; k++) ((ListScreen) this).insertItem(new MessageItem( historyLines[k] ), 0, false);
        // The marker texts must match those that hideHistory searches for.
        if (n == 0) ((ListScreen) this).insertItemAt(new MessageItem( "-- No History --", Colors.systemText, 1 ), n);
        else ((ListScreen) this).insertItemAt(new MessageItem( "-- End History --", Colors.systemText, 1 ), n);
        historyVisible = true;
        rebuildMenu();
    }

    /** Removes the history lines up to the end marker, leaving the live messages. */
    private void hideHistory() {
        if (!historyVisible) return;
		// Holds the list lock so the index scan and the removal see the same items.
		synchronized (((ListScreen) this).items) {
            // If no marker is found, nothing is removed, yet the history is still marked hidden.
            for (int i = 0, n = ((ListScreen) this).items.size(); i < n; i++) {
                final ListItem item;
                item = ((ListScreen) this).itemAt(i);
                if (item.text.equals("-- End History --")
                    || item.text.equals("-- No History --")) { ((ListScreen) this).removeItems(0, i); break; }
            }
        }
        historyVisible = false;
        rebuildMenu();
    }

    private void sendBuzz() {
        // Buzz is only sent outside a session.
        if (!sessionActive && !StringUtil.isEmpty(contactName)) {
            try {
                Yamee.client.connection.sendBuzz(contactName, Yamee.client.connection.nextTransactionId());
                // Shows the same "<ding>" marker that addMessage displays as "BUZZ!!!".
                Yamee.showMessage(contactName, Yamee.client.connection.userId, "<ding>", false);
            } catch (IOException e) { e.printStackTrace(); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /** Opens the send dialog, bound to the session if there is one. */
    private void sendMessage() {
        if (sessionActive && session != null) {
            final SendDialog listener = new SendDialog("Send to " + contactName, contactName, null);
            listener.session = session;
            listener.show();
            return;
        }
        final String[] existing = new String[1]; existing[0] = contactName;
        // The offline-message chat opens no send dialog.
        if (existing.length > 0 && !contactName.equals("offline message")) {
            SendDialog sd = new SendDialog("Send to " + contactName, contactName, existing);
            sd.show();
        }
    }

    /** Sends text to the contact or through the session and shows it in the chat. */
    private void sendText(final String text) {
        // Without a session the text goes directly to the contact. With no connection, the line is
        // still shown locally with "sender" as the author.
        try { if (session == null) { if (!StringUtil.isEmpty(contactName)) { if (Yamee.client.connection!=null) Yamee.client.connection.sendMessage(contactName, text); Yamee.showMessage(contactName, (Yamee.client.connection!=null)? Yamee.client.connection.userId : "sender", text, false); } }
            else { if (session==null) return; Yamee.client.connection.sendSessionMessage(session, text); Yamee.showMessage(contactName, Yamee.client.connection.userId, text, false); } }
        catch (Exception e) { e.printStackTrace(); }
    }

    /** Shows the contact's name and status message, or a status text, in the header. */
    public final void refreshContactStatus() {
        if (contactName.equals("offline message")) { ((ListScreen) this).canvas.setHeader("offline message", ""); ((ListScreen) this).canvas.refreshHeader(); return; }
        if (Yamee.client.connection != null) {
            final ContactInfo contact = Yamee.client.connection.findContact(contactName);
            if (contact != null) {
                String status;
                // Falls back to the presence text when the contact has no status message.
                if (StringUtil.isEmpty(status = contact.statusMessage)) { status = PresenceUtil.statusText(contact.status); }
                ((ListScreen) this).canvas.setHeader(contact.name + " :", status); ((ListScreen) this).canvas.refreshHeader();
            } else if (sessionActive && session != null) {
                ((ListScreen) this).canvas.setHeader(contactName, ""); ((ListScreen) this).canvas.refreshHeader();
            } else { ((ListScreen) this).canvas.setHeader("Not in contact list", ""); ((ListScreen) this).canvas.refreshHeader(); }
        }
    }

// ── smiley grid ─────────────────────────────────

    private static javax.microedition.lcdui.Image loadSmileySheet() {
        // The sheet is loaded once and cached. If loading fails it stays null, so the next call
        // tries again.
        if (smileySheet == null) try { smileySheet = javax.microedition.lcdui.Image.createImage("/ss.png"); }
        catch (IOException e) { e.printStackTrace(); }
        return smileySheet;
    }

    /** The text code sent for the smiley at the given grid index. */
    private static String getSmileyCode(final int n) { return SmileyTable.SMILEYS[n][0]; }

    /** One grid icon as a 15x15 region of the sheet. */
    public static javax.microedition.lcdui.Image getSmileyIcon(final int n) {
        // Eight icons per row of 15 px each; for example n = 10 gives sx = 30, sy = 15.
        final int sx = (n % 8) * 15,
          sy = (n / 8) * 15;
        javax.microedition.lcdui.Image sub = null;
        // Returns null if the sheet or the region cannot be created.
        try { sub = javax.microedition.lcdui.Image.createImage(loadSmileySheet(), sx, sy, 15, 15, 0); }
        catch (Exception e) { e.printStackTrace(); }
        return sub;
    }

    public static void setHistoryLines(final ChatScreen2 cs, final String[] lines) { cs.historyLines = lines; }
}
