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
public final class ChatScreen2 extends TitledPage implements MenuListener, Emoticons {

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
    private int messageColor = this.backgroundColor;

    /** Session to send through, if any. */
    public Buddy session;

    /**
     * Starts the history load before the menu is built; until the thread finishes, historyLines
     * stays null and showHistory treats that as no history.
     */
    public ChatScreen2(String contactName) {
        super(contactName);
        this.backgroundColor = themeColor;
        this.commandListener = this;
        this.rightCommand = MainCanvas.getCommand(1);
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
                setHistoryLines(ChatScreen2.this, HistoryStore.listEntries(contactName));
            }
        }.start();
    }

    /* ── Menu ────────────────────────── */

    private void rebuildMenu() {
        this.setLeftMenu(null);
        this.setRightMenu(null);
        Vector menuItems = new Vector();
        // The offline-message chat only offers Close.
        if (!contactName.equals("offline message")) {
            menuItems.addElement(new SubMenuItem("Send Message"));
            if (!sessionActive)
                menuItems.addElement(new SubMenuItem("Send Buzz"));
            menuItems.addElement(new SubMenuItem("Send Smiley"));
            if (!sessionActive) {
                menuItems.addElement(new SubMenuItem(historyVisible ? "Hide Chat History"
                                                                : "Show Chat History"));
                menuItems.addElement(new SubMenuItem("Delete History"));
            }
        }
        menuItems.addElement(new SubMenuItem("Close Chat"));
        this.setLeftMenu(new PopupMenu("Menu", menuItems, this));
        this.rightCommand = MainCanvas.getCommand(1);
    }

    public final void setContact(String contact, boolean sessionActive) {
        if (!UiHelper.isBlank(contact)) {
            super.title = contact;
            this.contactName = contact;
        }
        this.sessionActive = sessionActive;
        rebuildMenu();
    }

    public final void setSession(Buddy session) {
        this.session = session;
        sessionActive = true;
    }

    /** Adds a message line; an empty author marks a system line. Lines outside a session are stored in the history. */
    public final void addMessage(String author, String text, boolean isNotification) {
        // The buzz marker text is displayed as "BUZZ!!!" instead of the raw code.
        if (text.equals("<ding>")) text = "BUZZ!!!";
        if (isNotification) messageColor = Theme.listColor;
        else messageColor = this.backgroundColor;
        // Author "bob" with text "hi" gives "bob : hi"; an empty author gives the text alone.
        final String bodyText = author + (author.length() > 0 ? " : " : "") + text;
        final SmileyTextItem element = new SmileyTextItem( bodyText );
        element.backgroundColor = messageColor;
        // A system line always gets the plain list background, even when it is flagged as a
        // notification.
        if (author.length() == 0) {
            element.textColor = Theme.mutedColor;
            element.backgroundColor = this.backgroundColor;
        }
        this.addItem(element);
        this.selectItem(element);
        // Only authored, non-empty lines outside a session are stored. Notifications are keyed by
        // their author, and other lines by this chat's contact.
        if (author.length() > 0 && text.length() > 0 && !sessionActive) {
            final String key = isNotification ? author : contactName;
            HistoryStore.addEntry( key, bodyText );
        }
    }

    /** Enables the previous/next chat indicators from this chat's position among the open chats. */
    public final void refresh() {
        this.repaintNeeded = true;
        // Both indicators stay off when the contact is not among the open chats (index -1). For
        // example, index 0 of 3 chats enables only next.
        super.leftArrow = false;
        super.rightArrow = false;
        if (!UiHelper.isBlank(contactName)) {
            final int index = Yamee.indexOfContact(contactName), count = Yamee.getContactCount();
            if (index >= 0 && index < count) {
                if (index > 0) super.leftArrow = true;
                if (index < count - 1) super.rightArrow = true;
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
                if (MainCanvas.getOverlay() != null) this.display.setOverlayShown(false);
                sendText(getSmileyCode(MessagePopup.selectedSmiley));
                return;
            }
            sendMessage();
            return;
        }
        final String label = command.getLabel();
        // Back and Cancel close the innermost layer first: the menu, then this screen's dialog,
        // then the picker, and otherwise leave to screen 1.
        if ("Back".equals(label) || "Cancel".equals(label)) {
            if (this.hasOpenMenu()) { this.closeMenus(); Yamee.getCanvas().repaint(); }
            else if (MainCanvas.getOverlay() != null && MainCanvas.getOverlay().getOwner() == this) { this.display.setOverlayShown(false); rebuildMenu(); }
            else if (smileyPickerOpen) { smileyPickerOpen = false; refresh(); }
            else Yamee.getCanvas().showScreen(1);
            // Cancel always clears the picker flag, even when the dialog branch handled it.
            if ("Cancel".equals(label)) smileyPickerOpen = false;
            return;
        }
        if ("Select".equals(label)) {
            smileyPickerOpen = false;
            if (MainCanvas.getOverlay() != null) this.display.setOverlayShown(false);
            sendText(getSmileyCode(MessagePopup.selectedSmiley));
            return;
        }
        super.commandAction(command, displayable);
    } catch (OutOfMemoryError oom) { UiHelper.clearCache(); }
        catch (Exception e) { e.printStackTrace(); }
}

    /**
     * Left/right move through the smileys or switch to the neighbouring chat; up/down move a
     * smiley row. Other keys go to the base screen, and an unhandled select key acts as select.
     */
    public final void handleKey(int keyCode) {
        try {
        final int action = KeyMap.toGameAction(this.display, keyCode);
        // The '*' key is handled before any other mapping.
        if (keyCode == Canvas.KEY_STAR) { Yamee.nextContact(); this.keyHandled = true; return; }
        if (action == Canvas.LEFT) {
            if (smileyPickerOpen) {
                // Wraps from the first smiley to the last.
                if (--MessagePopup.selectedSmiley < 0) MessagePopup.selectedSmiley = Emoticons.emoticonTable.length - 1;
            } else { final int i = Yamee.indexOfContact(contactName); if (i > 0) Yamee.selectContact(i - 1); }
            this.keyHandled = true; return;
        }
        if (action == Canvas.RIGHT) {
            if (smileyPickerOpen) {
                // Wraps from the last smiley to the first.
                if (++MessagePopup.selectedSmiley > Emoticons.emoticonTable.length - 1) MessagePopup.selectedSmiley = 0;
            } else { final int i = Yamee.indexOfContact(contactName); if (i >= 0 && i < Yamee.getContactCount() - 1) Yamee.selectContact(i + 1); }
            this.keyHandled = true; return;
        }
        if (action == Canvas.UP && smileyPickerOpen) {
            // A row is 8 icons wide. Moving up from the top row jumps to the last smiley, not to
            // the same column; for example 3 - 8 = -5 goes to the last index.
            if ((MessagePopup.selectedSmiley -= 8) < 0) MessagePopup.selectedSmiley = Emoticons.emoticonTable.length - 1;
            this.keyHandled = true; return;
        }
        if (action == Canvas.DOWN && smileyPickerOpen) {
            // Moving down past the end goes to index 0.
            if ((MessagePopup.selectedSmiley += 8) > Emoticons.emoticonTable.length - 1) MessagePopup.selectedSmiley = 0;
            this.keyHandled = true; return;
        }
        // The base screen gets the key first. Select is only turned into SELECT_COMMAND when the
        // base screen left it unhandled, and the listener is this screen, set in the constructor.
        super.handleKey(keyCode);
		if (this.keyHandled) return;
        if (KeyMap.isSelectKey(this.display, keyCode)) { this.commandListener.commandAction(List.SELECT_COMMAND, this.display); this.keyHandled = true; }
        } catch (OutOfMemoryError oom) { UiHelper.clearCache(); }
            catch (Exception e) { e.printStackTrace(); }
        }

    public final void menuItemSelected(PopupMenu menu, SubMenuItem item) {
        if (item.text.equals("Send Buzz")) sendBuzz();
        else if (item.text.equals("Send Message")) sendMessage();
        else if (item.text.equals("Send Smiley")) {
            // The flag must be set before the popup opens, because commandAction uses it to send
            // the chosen smiley.
            smileyPickerOpen = true;
            final MessagePopup popup = new MessagePopup(this, "Send Smiley", loadSmileySheet(), MainCanvas.getCommand(9), MainCanvas.getCommand(2), this);
            Yamee.getCanvas().setOverlay(popup);
        } else if (item.text.equals("Show Chat History"))  showHistory();
        else if (item.text.equals("Hide Chat History")) hideHistory();
        else if (item.text.equals("Delete History")) {
            // Removes the shown lines while the end marker is still in the list. Clearing
            // historyLines makes a later Show display "-- No History --".
            hideHistory();
            HistoryStore.deleteEntries(contactName);
            historyLines = null;
        } else if (item.text.equals("Close Chat")) {
            // Errors while closing the session are only printed. The session state is still reset
            // and the chat still closes.
            if (sessionActive && session != null && Yamee.connection.connection != null) {
                try { Yamee.connection.connection.leaveSession(session); }
                catch (IllegalStateException e) { e.printStackTrace(); }
                catch (ProtocolException e) { e.printStackTrace(); }
                catch (IOException e) { e.printStackTrace(); }
                sessionActive = false;
                session = null;
            }
			Yamee.removeContact(contactName);
            // Shows the current chat if any chats remain, otherwise screen 1.
            if (Yamee.getContactCount() > 0) { Yamee.selectContact(Yamee.currentIndex); } else Yamee.getCanvas().showScreen(1);
        }
    }

    /** Inserts the stored history lines at the top, followed by an end marker. */
    private void showHistory() {
        // Prevents inserting the history a second time.
        if (historyVisible) return;
        final int n = historyLines != null ? historyLines.length : 0;
        for (int k = 0; k < n; k++) this.insertItem(new SmileyTextItem( historyLines[k] ), 0, false);
        // The marker texts must match those that hideHistory searches for.
        if (n == 0) this.insertItem(new SmileyTextItem( "-- No History --", Theme.mutedColor, 1 ), n);
        else this.insertItem(new SmileyTextItem( "-- End History --", Theme.mutedColor, 1 ), n);
        historyVisible = true;
        rebuildMenu();
    }

    /** Removes the history lines up to the end marker, leaving the live messages. */
    private void hideHistory() {
        if (!historyVisible) return;
		// Holds the list lock so the index scan and the removal see the same items.
		synchronized (this.items) {
            // If no marker is found, nothing is removed, yet the history is still marked hidden.
            for (int i = 0, n = this.items.size(); i < n; i++) {
                final TextItem2 item = this.getItem(i);
                if (item.text.equals("-- End History --")
                    || item.text.equals("-- No History --")) { this.removeItems(0, i); break; }
            }
        }
        historyVisible = false;
        rebuildMenu();
    }

    private void sendBuzz() {
        // Buzz is only sent outside a session.
        if (!sessionActive && !UiHelper.isBlank(contactName)) {
            try {
                Yamee.connection.connection.sendBuzz(contactName);
                // Shows the same "<ding>" marker that addMessage displays as "BUZZ!!!".
                Yamee.addOrUpdateContact(contactName, Yamee.connection.connection.getCurrentUser().id, "<ding>", false);
            } catch (IOException e) { e.printStackTrace(); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /** Opens the send dialog, bound to the session if there is one. */
    private void sendMessage() {
        if (sessionActive && session != null) {
            final MessageBox box = new MessageBox("Send to " + contactName, contactName, null);
            box.targetChat = session;
            box.show();
            return;
        }
        final String[] recipients = new String[1]; recipients[0] = contactName;
        // The offline-message chat opens no send dialog.
        if (recipients.length > 0 && !contactName.equals("offline message")) {
            MessageBox box = new MessageBox("Send to " + contactName, contactName, recipients);
            box.show();
        }
    }

    /** Sends text to the contact or through the session and shows it in the chat. */
    private void sendText(final String text) {
        // Without a session the text goes directly to the contact. With no connection, the line is
        // still shown locally with "sender" as the author.
        try { if (session == null) { if (!UiHelper.isBlank(contactName)) { if (Yamee.connection.connection!=null) Yamee.connection.connection.sendMessage(contactName, text); Yamee.addOrUpdateContact(contactName, (Yamee.connection.connection!=null)? Yamee.connection.connection.getCurrentUser().id : "sender", text, false); } }
            else { if (session==null) return; Yamee.connection.connection.sendConferenceMessage(session, text); Yamee.addOrUpdateContact(contactName, Yamee.connection.connection.getCurrentUser().id, text, false); } }
        catch (Exception e) { e.printStackTrace(); }
    }

    /** Shows the contact's name and status message, or a status text, in the header. */
    public final void updateTicker() {
        if (contactName.equals("offline message")) { this.display.postMessage("offline message", ""); return; }
        if (Yamee.connection.connection != null) {
            final Contact contact = Yamee.connection.connection.findContact(contactName);
            if (contact != null) {
                String status;
                // Falls back to the presence text when the contact has no status message.
                if (UiHelper.isBlank(status = contact.statusText)) { status = LoginTask.getStatusText(contact.status); }
                this.display.postMessage(contact.name + " :", status);
            } else if (sessionActive && session != null) {
                this.display.postMessage(contactName, "");
            } else { this.display.postMessage("Not in contact list", ""); }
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
    private static String getSmileyCode(final int n) { return Emoticons.emoticonTable[n][0]; }

    /** One grid icon as a 15x15 region of the sheet. */
    public static javax.microedition.lcdui.Image getSmileyIcon(final int n) {
        // Eight icons per row of 15 px each; for example n = 10 gives sx = 30, sy = 15.
        final int sx = (n % 8) * 15,
          sy = (n / 8) * 15;
        javax.microedition.lcdui.Image icon = null;
        // Returns null if the sheet or the region cannot be created.
        try { icon = javax.microedition.lcdui.Image.createImage(loadSmileySheet(), sx, sy, 15, 15, 0); }
        catch (Exception e) { e.printStackTrace(); }
        return icon;
    }

    public static void setHistoryLines(final ChatScreen2 screen, final String[] lines) { screen.historyLines = lines; }
}
