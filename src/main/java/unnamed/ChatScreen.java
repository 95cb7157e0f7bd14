/*
 * Shows one conversation: a message list above a single-line text input, with a popup menu, a
 * smiley picker overlay and optional stored chat history. Outgoing text goes through sendMessage
 * or sendBuzz, which add a local copy with addMessageOrBuzz and then hand it to Yamee.connection;
 * incoming text arrives through addMessage. History is read on a background thread started by the
 * constructor, and showHistory and that thread use historyLoading and historyLines to decide which
 * of them inserts the lines. Key, pointer and command handlers share the typing flag, which
 * decides whether arrows switch chats or edit text, and buildMenu is rerun whenever session,
 * history or timestamp state changes.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import main.Yamee;

public final class ChatScreen extends TitledPage implements MenuListener {
  public Buddy session;
  private TextInputItem input;
  private boolean typing;
  private boolean cursorEnabled;
  private long lastBlinkTime;
  private boolean cursorVisible;
  private boolean alternateRow;
  private StringBuffer lastSender;
  private boolean needsRefresh;
  public PopupMenu menu;
  public Command backCommand;
  public String contactId;
  private boolean sessionActive;
  /**
   * Static, so one picker flag is shared by every chat screen; isSmileyPickerOpen also checks that
   * the overlay belongs to this screen.
   */
  public static boolean smileyPickerOpen;
  private boolean historyShown;
  private boolean showTimeStamp;
  private String[] historyLines;
  private boolean historyLoading;

  public ChatScreen(String title) {
    super(title);
    this.sessionActive = false;
    // Resets the shared static flag, so creating a new chat screen also closes the picker state of
    // any other screen.
    this.smileyPickerOpen = false;
    this.historyShown = false;
    this.showTimeStamp = false;
    this.typing = false;
    this.cursorEnabled = false;
    // Starts the 500 ms cursor blink period used by paintInput.
    this.lastBlinkTime = System.currentTimeMillis();
    this.cursorVisible = true;
    this.historyLoading = false;
    this.alternateRow = false;
    this.lastSender = new StringBuffer();
    this.needsRefresh = false;
    
    this.backgroundColor = Theme.headerColor;
    this.commandListener = this;
    this.rightCommand = MainCanvas.getCommand(1);
    // The title doubles as the contact key for history, contact lookup and sending; the value
    // "offline message" switches the screen to a read-only mode with no input line and a reduced
    // menu.
    this.contactId = title;
    
    // Must run after contactId is set, because the loader thread reads history by contactId.
    startHistoryLoad();
    this.buildMenu();
    
    this.pageScroll = false;
    this.input = new TextInputItem(1, this.width - 5, "Input Text", this.display, Yamee.getDisplay());
    this.input.setOwner(false, this);
    this.input.setMode(0, false);
  }

  /**
   * With the cursor enabled, the input is drawn only on the visible half of a blink that flips
   * every 500 ms, and two red (0xFF0000) guide lines frame the input row.
   */
  public final void paintInput(Graphics g, int x, int y, int w, int h) {
    if (!this.cursorEnabled) {
      this.input.paintItem(g, x, y, w, h, this.input);
    } else {
      if (this.cursorVisible) {
        this.input.paintItem(g, x, y, w, h, this.input);
      }
      if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
        this.lastBlinkTime = System.currentTimeMillis();
        this.cursorVisible = !this.cursorVisible;
      }
      g.setColor(16711680);
      g.drawLine(x, y + h - 2, w, y + h - 2);
      g.drawLine(x, y, w, y);
    }
  }

  public final void paintIn(Graphics g, int x, int y, int w, int h) {
    this.backgroundColor = Theme.headerColor;
    // The read-only offline-message screen uses the full area for its list and draws no input
    // line.
    if (this.contactId.equals("offline message")) {
      if (this.repaintNeeded) {
        if (this.needsRefresh) {
          this.invalidate();
          this.needsRefresh = false;
        }
        super.paintIn(g, x, y, w, h);
      }
    } else {
      // Reserves one menu row plus a pixel for the input line, e.g. h = 200 and a 20 px row give a
      // 179 px list.
      int listHeight = h - ScrollableMenu.getRowHeight() - 1;
      if (this.repaintNeeded) {
        ClipRect area = new ClipRect(x, y, w, listHeight);
        // A changed list area or a pending refresh from setTimeStamps marks the layout dirty so
        // the list reflows before painting.
        if (!this.bounds.equals(area) || this.needsRefresh) {
          this.bounds = area;
          this.layoutDirty = true;
          this.needsRefresh = false;
        }
        this.paint(g);
      }

      if (this.input != null) {
        this.input.paintItem(g, 0, y + h - 1, w - 1, ScrollableMenu.getRowHeight() + 1, this.input);
      }

      this.repaintNeeded = false;
      // While typing, the input keeps focus and the blinking cursor is off; otherwise the blink in
      // paintInput is turned on.
      if (this.typing) {
        this.input.focus();
        this.cursorEnabled = false;
      } else {
        this.cursorEnabled = true;
      }

    }
  }

  private void startHistoryLoad() {
    if (Yamee.settings.historyEnabled) {
      // Runs at priority 2, below normal priority, so reading the stored history does not hold up
      // the interface thread.
      Thread thread = new Thread() {
        public final void run() {
          ChatScreen.setHistoryLoading(ChatScreen.this, true);
          ChatScreen.setHistory(ChatScreen.this, HistoryStore.listEntries(ChatScreen.this.contactId));
          // Both this block and the synchronized showHistory lock on this screen, so only one of
          // them turns historyLines into list items: if showHistory ran while loading it left a
          // "loading.." placeholder, which is replaced here.
          synchronized (ChatScreen.this) { // with showHistory: the history goes in once
          ChatScreen.setHistoryLoading(ChatScreen.this, false);
          if (ChatScreen.isHistoryShown(ChatScreen.this)) {
            if (ChatScreen.this.getItem(0) != null && ChatScreen.this.getItem(0).text.equals("loading..")) {
              ChatScreen.this.removeItem(0);
            }

            int count = ChatScreen.getHistory(ChatScreen.this) != null ? ChatScreen.getHistory(ChatScreen.this).length : 0;

            // Each line is inserted at index 0, so the last stored line ends up at the top of the
            // list.
            for(int i = 0; i < count; ++i) {
              String line = ChatScreen.getHistory(ChatScreen.this)[i];
              // Parses the format written by addMessageOrBuzz, e.g. "alice(12:30): hi" gives colon
              // 12, open 5, close 11, so sender "alice", time "12:30", content "hi"; the ": "
              // inside "12:30" is not matched because it has no following space.
              int colon = line.indexOf(": ");
              String sender;
              // A line without ": " keeps the whole line as content with an empty sender.
              if (colon > 0) {
                sender = line.substring(0, colon);
              } else {
                sender = "";
              }

              String time = "- - -";
              String content;
              if (colon > 0) {
                content = line.substring(colon + 2);
              } else {
                content = line;
              }

              int open = line.indexOf("(");
              int close = line.indexOf(")");
              // Requiring the parenthesis before the colon ignores parentheses that occur only
              // inside the message text; without a time the placeholder "- - -" is kept.
              if (open >= 0 && open < close && open < colon) {
                sender = line.substring(0, open);
                time = line.substring(open + 1, close);
              }

              SmileyTextItem message = new SmileyTextItem(sender, time, content, ChatScreen.isTimeStampShown(ChatScreen.this));
              message.buzz = content.equals("BUZZ!!!");
              ChatScreen.this.insertItem(message, 0, false);
            }

            // The marker goes at index count, directly below the history lines, so hideHistory can
            // find where history ends and live messages start.
            if (count == 0) {
              ChatScreen.this.insertItem(new SmileyTextItem("-- No History --", 1), count);
            } else {
              ChatScreen.this.insertItem(new SmileyTextItem("-- End History --", 1), count);
            }

            // Marks the history as shown and rebuilds the menu so it offers "Hide Chat History".
            ChatScreen.setHistoryShown(ChatScreen.this, true);
            ChatScreen.rebuildMenu(ChatScreen.this);
            ChatScreen.this.repaintNeeded = true;
          }
          }
        }
      };
      thread.setPriority(2);
      // Set before start so a showHistory call that comes before the thread has read the lines
      // sees loading in progress and shows a placeholder instead of an empty history.
      this.historyLoading = true; // until the thread has read the lines
      thread.start();
    }
  }

  public final boolean isSmileyPickerOpen() {
    return MainCanvas.getOverlay() != null && MainCanvas.getOverlay().getOwner() == this && MainCanvas.getOverlay().getTitle().equals("Insert Smiley") && this.smileyPickerOpen;
  }

  private void resetCommands() {
    this.setLeftMenu(null);
    this.setRightMenu(null);
    // While any overlay owned by this screen is up, both soft menus stay cleared; otherwise the
    // popup menu and back command return.
    if (MainCanvas.getOverlay() != null && MainCanvas.getOverlay().getOwner() == this) {
      return;
    }

    if (this.isSmileyPickerOpen()) {
      this.leftCommand = MainCanvas.getCommand(9);
      this.rightCommand = MainCanvas.getCommand(2);
    } else {
      this.setLeftMenu(this.menu);
      this.rightCommand = this.backCommand;
    }

  }

  /**
   * Rebuilds the whole popup menu from current state, since labels such as Show/Hide TimeStamp and
   * Show/Hide Chat History toggle, and Send Buzz and History are offered only when no conference
   * session is active.
   */
  private void buildMenu() {
    Vector menuItems = new Vector();
    if (!this.contactId.equals("offline message")) {
      menuItems.addElement(new SubMenuItem("Send Message"));
      menuItems.addElement(new SubMenuItem("Write Message"));
      menuItems.addElement(new SubMenuItem("Insert Smiley"));
      if (!this.sessionActive) {
        menuItems.addElement(new SubMenuItem("Send Buzz"));
      }

      if (this.showTimeStamp) {
        menuItems.addElement(new SubMenuItem("Hide TimeStamp"));
      } else {
        menuItems.addElement(new SubMenuItem("Show TimeStamp"));
      }

      Vector historyItems;
      if (!this.sessionActive && Yamee.settings.historyEnabled) {
        historyItems = new Vector();
        if (this.historyShown) {
          historyItems.addElement(new SubMenuItem("Hide Chat History"));
        } else {
          historyItems.addElement(new SubMenuItem("Show Chat History"));
        }

        historyItems.addElement(new SubMenuItem("Delete History"));
        PopupMenu historyMenu = new PopupMenu("History", historyItems, this.width, this.height, this, true, Yamee.getCanvas());
        menuItems.addElement(new SubMenuItem("History", historyMenu));
      }

      menuItems.addElement(new SubMenuItem("Clear Chat"));
      // With the back command hidden, the right soft key uses command 1 and the menu gets no
      // "Back" entry; otherwise the menu has "Back" and the right key uses command 10.
      if (Yamee.settings.hideBackCommand) {
        this.backCommand = MainCanvas.getCommand(1);
      } else {
        menuItems.addElement(new SubMenuItem("Back"));
        this.backCommand = MainCanvas.getCommand(10);
      }

      menuItems.addElement(new SubMenuItem("Close Chat"));
    } else {
      if (this.showTimeStamp) {
        menuItems.addElement(new SubMenuItem("Hide TimeStamp"));
      } else {
        menuItems.addElement(new SubMenuItem("Show TimeStamp"));
      }

      menuItems.addElement(new SubMenuItem("Close Chat"));
      this.backCommand = MainCanvas.getCommand(1);
    }

    this.menu = new PopupMenu("Menu", menuItems, this);
    this.setLeftMenu(this.menu);
    // Puts the new menu and back command on the soft keys right away.
    this.rightCommand = this.backCommand;
  }

  /**
   * A blank title leaves the current title and contactId unchanged; the menu is always rebuilt so
   * it matches the new session state.
   */
  public final void updateContact(String newTitle, boolean isActive) {
    if (!UiHelper.isBlank(newTitle)) {
      this.title = newTitle;
      this.contactId = newTitle;
    }

    this.sessionActive = isActive;
    this.buildMenu();
  }

  /**
   * Does not rebuild the menu; updateContact does that.
   */
  public final void attachSession(Buddy chatSession) {
    this.session = chatSession;
    this.sessionActive = true;
  }

  public final void addMessage(String user, String timeString, String message, boolean isSelf) {
    this.addMessageOrBuzz(user, timeString, message, isSelf, false);
  }

  /**
   * A buzz always shows as "BUZZ!!!" whatever text is passed, and a blank time is replaced by the
   * current time, so every stored record has a time in parentheses.
   */
  public final void addMessageOrBuzz(String user, String timeString, String message, boolean isSelf, boolean isBuzz) {
    if (isBuzz) {
      message = "BUZZ!!!";
    }

    String timeText = timeString;
    if (UiHelper.isBlank(timeString)) {
      timeText = UiHelper.formatTime(System.currentTimeMillis());
    }

    SmileyTextItem chatMessage = new SmileyTextItem(user, timeText, message, this.showTimeStamp);
    // An empty user marks a system line: it is always drawn alternate and does not change the
    // sender tracking.
    if (user.length() == 0) {
      chatMessage.alternate = true;
    } else {
      // In a one-to-one chat the shade follows direction, own messages plain and others alternate;
      // in conferences and offline messages the shade flips on each change of sender, e.g. A, A, B
      // from a start of false and an empty last sender gives true, true, false.
      if (this.session == null && !this.contactId.equals("offline message")) {
        if (isSelf) {
          this.alternateRow = false;
        } else {
          this.alternateRow = true;
        }
      } else if (!this.lastSender.toString().equals(user)) {
        if (this.alternateRow) {
          this.alternateRow = false;
        } else {
          this.alternateRow = true;
        }
      }

      this.lastSender.setLength(0);
      this.lastSender.append(user);
      chatMessage.buzz = isBuzz;
      chatMessage.alternate = this.alternateRow;
    }

    this.addItem(chatMessage);
    this.selectItem(chatMessage);
    // Only real one-to-one messages with a sender and text are stored; buzzes, conference lines
    // and system lines are not, and nothing is stored while history is off.
    if (user.length() > 0 && message.length() > 0 && !this.sessionActive && Yamee.settings.historyEnabled && !isBuzz) {
      String record = new StringBuffer(String.valueOf(user)).append("(").append(timeText).append("): ").append(message).toString();
      String storeKey = this.contactId;
      // Own messages are stored under the user name instead of the contact key.
      if (isSelf) {
        storeKey = user;
      }

      HistoryStore.addEntry(storeKey, record);
    }

  }

  /**
   * The arrows show whether chats exist on either side in the contact list, e.g. index 0 of 3
   * shows only the right arrow; an unknown contact shows none.
   */
  public final void refresh() {
    this.repaintNeeded = true;
    this.leftArrow = false;
    this.rightArrow = false;
    if (!UiHelper.isBlank(this.contactId)) {
      int index = Yamee.indexOfContact(this.contactId);
      int count = Yamee.getContactCount();
      if (index >= 0 && index < count) {
        if (index > 0) {
          this.leftArrow = true;
        }

        if (index < count - 1) {
          this.rightArrow = true;
        }
      }
    }

    this.resetCommands();
  }

  /**
   * Refreshes each smiley item in place and requests a repaint; the list itself is not rebuilt.
   */
  public final void refreshItems() {
    int count = this.items.size();

    for(int i = 0; i < count; ++i) {
      TextItem2 item;
      if ((item = this.getItem(i)) != null && item instanceof SmileyTextItem) {
        ((SmileyTextItem)item).refresh();
      }
    }

    this.repaintNeeded = true;
  }

  public final void commandAction(Command command, Displayable displayable) {
    try {
      // Select either inserts the picked smiley code, sends the typed text, or, on an empty input,
      // passes FIRE to the input so it starts editing; the offline-message screen sends nothing.
      if (command == List.SELECT_COMMAND) {
        if (this.isSmileyPickerOpen()) {
          this.display.setOverlayShown(false);
          this.input.insertText(getSmileyCode(MessagePopup.selectedSmiley));
          this.repaintNeeded = true;
        } else if (!this.contactId.equals("offline message")) {
          if (this.input.getText().length() > 0) {
            this.sendMessage(this.input.getText());
            this.input.setText("");
          } else {
            this.input.handleKey(0, Canvas.FIRE);
          }
        }

        // Every select clears the shared picker flag, even when no picker was open.
        this.smileyPickerOpen = false;
        return;
      }

      String label;
      // Labels other than Back and Cancel: Select finishes the smiley pick, Clear deletes in the
      // input, and all others go to the superclass.
      if (!"Back".equals(label = command.getLabel()) && !"Cancel".equals(label)) {
        if ("Select".equals(label)) {
          if (this.isSmileyPickerOpen()) {
            this.display.setOverlayShown(false);
            this.input.insertText(getSmileyCode(MessagePopup.selectedSmiley));
          }

          this.smileyPickerOpen = false;
          return;
        }

        if ("Clear".equals(label)) {
          if (this.input != null) {
            this.input.handleKey(KeyMap.clearKey, 0);
          }

          return;
        }

        super.commandAction(command, displayable);
        return;
      }

      // Back and Cancel close one layer at a time in this order: open menu, smiley picker, any
      // other overlay owned by this screen, and only then leave for screen 1.
      if (this.hasOpenMenu()) {
        this.closeMenus();
        Yamee.getCanvas().repaint();
        return;
      }

      if (this.isSmileyPickerOpen()) {
        this.display.setOverlayShown(false);
        this.smileyPickerOpen = false;
        this.resetCommands();
        return;
      }

      if (MainCanvas.getOverlay() != null && MainCanvas.getOverlay().getOwner() == this) {
        this.display.setOverlayShown(false);
        this.resetCommands();
        return;
      }

      Yamee.getCanvas().showScreen(1);
    } catch (OutOfMemoryError e) {
      UiHelper.clearCache();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void handleKey(int keyCode) {
    try {
      int action = KeyMap.toGameAction(this.display, keyCode);
      // Star switches to the next chat, but only when not typing and no menu is open.
      if (keyCode == Canvas.KEY_STAR && !this.hasOpenMenu()) {
        if (!this.typing) {
          Yamee.nextContact();
          this.keyHandled = true;
        }
      } else if (action == Canvas.LEFT && !this.hasOpenMenu()) {
        if (this.isSmileyPickerOpen()) {
          --MessagePopup.selectedSmiley;
          if (MessagePopup.selectedSmiley < 0) {
            MessagePopup.selectedSmiley = Emoticons.emoticonTable.length - 1;
          }

          this.keyHandled = true;
        } else if (!this.typing || this.input.getText().length() == 0) {
          int chatIndex = Yamee.indexOfContact(this.contactId);
          if (chatIndex > 0) {
            --chatIndex;
            Yamee.selectContact(chatIndex);
          }

          this.keyHandled = true;
        }
      } else if (action == Canvas.RIGHT && !this.hasOpenMenu()) {
        if (this.isSmileyPickerOpen()) {
          ++MessagePopup.selectedSmiley;
          if (MessagePopup.selectedSmiley > Emoticons.emoticonTable.length - 1) {
            MessagePopup.selectedSmiley = 0;
          }

          this.keyHandled = true;
        } else if (!this.typing || this.input.getText().length() == 0) {
          int chatIndex = Yamee.indexOfContact(this.contactId);
          if (chatIndex >= 0 && chatIndex < Yamee.getContactCount() - 1) {
            ++chatIndex;
            Yamee.selectContact(chatIndex);
          }

          this.keyHandled = true;
        }
      } else if (action == Canvas.UP && !this.hasOpenMenu()) {
        // The picker grid has 8 icons per row, so up moves back 8; an index of -1 to -7 gets
        // length - 1 added, e.g. length 40 and index 3 give -5 then 34, and anything lower wraps
        // to the last icon.
        if (this.isSmileyPickerOpen()) {
          MessagePopup.selectedSmiley -= 8;
          if (MessagePopup.selectedSmiley < 0) {
            if (MessagePopup.selectedSmiley >= -7) {
              MessagePopup.selectedSmiley += Emoticons.emoticonTable.length - 1;
            } else {
              MessagePopup.selectedSmiley = Emoticons.emoticonTable.length - 1;
            }
          }

          this.keyHandled = true;
        } else if (this.typing) {
          this.typing = false;
          this.input.blur();
          this.repaintNeeded = true;
          this.display.repaintNeeded = true;
          this.keyHandled = true;
        }
      } else if (action == Canvas.DOWN && !this.hasOpenMenu()) {
        if (this.isSmileyPickerOpen()) {
          // Down moves forward 8; an overshoot below length + 7 has length - 1 taken off, e.g.
          // length 40 and index 36 give 44 then 5, and larger values wrap to 0.
          MessagePopup.selectedSmiley += 8;
          if (MessagePopup.selectedSmiley > Emoticons.emoticonTable.length - 1) {
            if (MessagePopup.selectedSmiley >= Emoticons.emoticonTable.length + 8 - 1) {
              MessagePopup.selectedSmiley = 0;
            } else {
              MessagePopup.selectedSmiley -= Emoticons.emoticonTable.length - 1;
            }
          }

          this.keyHandled = true;
        } else if (!this.typing && !this.contactId.equals("offline message")) {
          this.typing = true;
          this.input.focus();
          this.repaintNeeded = true;
          this.display.repaintNeeded = true;
          this.keyHandled = true;
        }
      }

      // A key not yet used goes to the superclass, then a select key becomes the SELECT command,
      // and finally the input editor gets it.
      if (!this.keyHandled) {
        super.handleKey(keyCode);
        if (!this.keyHandled && KeyMap.isSelectKey(this.display, keyCode)) {
          this.input.resetCursor();
          this.commandListener.commandAction(List.SELECT_COMMAND, this.display);
          this.keyHandled = true;
        }
      }

      if (!this.keyHandled) {
        this.keyHandled = this.input.handleKey(keyCode, action);
        // Any key the input accepts puts the screen into typing mode, with a repaint only on
        // entering it.
        if (this.keyHandled && !this.contactId.equals("offline message")) {
          if (!this.typing) {
            this.repaintNeeded = true;
          }

          this.typing = true;
        }
      } else {
        // A key used elsewhere resets the input cursor state.
        this.input.resetCursor();
      }
    } catch (OutOfMemoryError e) {
      UiHelper.clearCache();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Characters from a keyboard go straight into the input and start typing mode, with a repaint
   * only on entering it.
   */
  public final void handleChar(char keyChar) {
    if (this.input != null) {
      this.input.insertChar(keyChar);
      if (!this.typing) {
        this.repaintNeeded = true;
      }

      this.typing = true;
    }

  }

  public final void handlePointer(int x, int y) {
    if (this.isSmileyPickerOpen()) {
      int dialogX = MainCanvas.getOverlay().x;
      int dialogY = MainCanvas.getOverlay().y;
      int sheetWidth = loadSmileySheet().getWidth();
      int sheetHeight = loadSmileySheet().getHeight();
      // Maps the tap to an icon in the 16 px grid with 8 per row, e.g. an offset of (40, 20) gives
      // 40/16 + (20/16)*8 = 2 + 8 = 10; taps beyond the last icon or outside the sheet send
      // command 2 through commandAction.
      if (x >= dialogX && y >= dialogY && x < dialogX + sheetWidth && y < dialogY + sheetHeight
          && (x - dialogX) / 16 + (y - dialogY) / 16 * 8 < Emoticons.emoticonTable.length) {
        // the smiley sheet is a grid of 16x16 icons, 8 per row
        MessagePopup.selectedSmiley = (x - dialogX) / 16 + (y - dialogY) / 16 * 8;
        this.display.setOverlayShown(false);
        this.input.insertText(getSmileyCode(MessagePopup.selectedSmiley));
        this.smileyPickerOpen = false;
        this.repaintNeeded = true;
      } else {
        this.commandAction(MainCanvas.getCommand(2), this.display);
      }
    } else {
      ClipRect barArea = this.scrollBar.area;
      // Taps left of the scroll bar, allowing a 5 px margin, or any tap when no scrolling is
      // needed, start typing and act as select; taps on the bar column above or below its area
      // scroll one step.
      if (!this.needsScroll() || barArea.clipX <= 0 || x < barArea.clipX - 5) {
        if (!this.typing) {
          this.repaintNeeded = true;
        }

        this.typing = true;
        this.input.resetCursor();
        this.commandAction(List.SELECT_COMMAND, this.display);
      } else if (y < barArea.clipY) {
        this.scroll(Canvas.UP);
      } else if (y > barArea.clipY + barArea.clipHeight) {
        this.scroll(Canvas.DOWN);
      }

    }
  }

  public final void menuItemSelected(PopupMenu source, SubMenuItem item) {
    if (item.text.equals("Send Message")) {
      if (this.input.getText().length() > 0) {
        this.sendMessage(this.input.getText());
        this.input.setText("");
      }

    } else if (item.text.equals("Write Message")) {
      this.input.handleKey(0, Canvas.FIRE);
    } else if (item.text.equals("Send Buzz")) {
      this.sendBuzz();
    } else if (item.text.equals("Insert Smiley")) {
      this.smileyPickerOpen = true;
      // The picker overlay shows the whole smiley sheet; the shared flag must be set so
      // isSmileyPickerOpen reports it.
      MessagePopup smileyDialog = new MessagePopup(this, "Insert Smiley", loadSmileySheet(), MainCanvas.getCommand(9), MainCanvas.getCommand(2), this);
      Yamee.getCanvas().setOverlay(smileyDialog);
    } else if (item.text.equals("Show Chat History")) {
      this.showHistory();
    } else if (item.text.equals("Hide Chat History")) {
      this.hideHistory();
    } else if (item.text.equals("Show TimeStamp")) {
      this.setTimeStamps(true);
    } else if (item.text.equals("Hide TimeStamp")) {
      this.setTimeStamps(false);
    } else if (item.text.equals("Delete History")) {
      // Dropping the loaded lines before hiding means a later "Show Chat History" shows "-- No
      // History --" until the screen is created again.
      this.historyLines = null;
      this.hideHistory();
      HistoryStore.deleteEntries(this.contactId);
    } else if (item.text.equals("Clear Chat")) {
      this.clear();
      this.refresh();
    } else if (item.text.equals("Back")) {
      Yamee.getCanvas().showScreen(1);
    } else if (item.text.equals("Close Chat")) {
      // Leaves any conference first, then removes the contact and moves to the chat at
      // Yamee.currentIndex, or to screen 1 when none are left.
      this.detachSession();
      Yamee.removeContact(this.contactId);
      if (Yamee.getContactCount() > 0) {
        Yamee.selectContact(Yamee.currentIndex);
      } else {
        Yamee.getCanvas().showScreen(1);
      }

    } else {
      item.text.equals("Invite Others");
    }
  }

  public final void detachSession() {
    // Only acts when a session, its handle and a connection all exist; a failure to leave is
    // printed and the session state is cleared anyway.
    if (this.sessionActive && this.session != null && Yamee.connection.connection != null) {
      try {
        Yamee.connection.connection.leaveSession(this.session);
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.sessionActive = false;
      this.session = null;
    }

  }

  /**
   * History lines always sit above the end marker, placeholder or "no history" line, so removing
   * from index 0 up to the first of these leaves live messages.
   */
  private void hideHistory() {
    if (this.historyShown) {
      this.historyShown = false;
      synchronized(this.items) {
        int count = this.items.size();
        int i = 0;

        while(i < count) {
          TextItem2 item;
          if ((item = this.getItem(i)) != null && item.text.equals("-- End History --") || item.text.equals("-- No History --") || item.text.equals("loading..")) {
            this.removeItems(0, i);
            break;
          }

          ++i;
        }
      }

      this.buildMenu();
    }

  }

  /**
   * Updates every smiley item and sets needsRefresh so the next paintIn lays the list out again,
   * since item sizes can change.
   */
  private void setTimeStamps(boolean show) {
    this.showTimeStamp = show;
    synchronized(this.items) {
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
        TextItem2 item;
        if ((item = this.getItem(i)) != null && item instanceof SmileyTextItem) {
          ((SmileyTextItem)item).setShowTimeStamp(show);
        }
      }
    }

    this.buildMenu();
    this.repaintNeeded = true;
    this.needsRefresh = true;
  }

  /**
   * Synchronized with the loader thread's block, so the lines are inserted by exactly one side;
   * when loading is still running a single "loading.." placeholder is added instead.
   */
  private synchronized void showHistory() {
    if (!this.historyShown) {
      this.historyShown = true;
      this.buildMenu();
      if (!this.historyLoading) {
        if (this.getItem(0) != null && this.getItem(0).text.equals("loading..")) {
          this.removeItem(0);
        }

        int count = historyLines != null ? historyLines.length : 0;

        for(int i = 0; i < count; ++i) {
          String line = historyLines[i];
          int colon = line.indexOf(": ");
          String sender;
          if (colon > 0) {
            sender = line.substring(0, colon);
          } else {
            sender = "";
          }

          String time = "- - -";
          String content;
          if (colon > 0) {
            content = line.substring(colon + 2);
          } else {
            content = line;
          }

          int open = line.indexOf("(");
          int close = line.indexOf(")");
          if (open >= 0 && open < close && open < colon) {
            sender = line.substring(0, open);
            time = line.substring(open + 1, close);
          }

          SmileyTextItem message = new SmileyTextItem(sender, time, content, this.showTimeStamp);
          message.buzz = content.equals("BUZZ!!!");
          this.insertItem(message, 0, false);
        }

        if (count == 0) {
          this.insertItem(new SmileyTextItem("-- No History --", 1), count);
        } else {
          this.insertItem(new SmileyTextItem("-- End History --", 1), count);
        }

        // Selects the top line, which is the last stored history line.
        this.setSelected(0);
      } else {
        TextItem2 first;
        // Adds the placeholder only when the list is empty or the first item is not already a
        // placeholder.
        if ((first = this.getItem(0)) == null || first != null && !first.text.equals("loading..")) {
          this.insertItem(new SmileyTextItem("loading..", 1), 0);
        }

      }
    }
  }

  private void sendBuzz() {
    if (!this.sessionActive && !UiHelper.isBlank(this.contactId)) {
      try {
        // The local copy is added before sending, named "sender" when there is no connection;
        // addMessageOrBuzz replaces "<ding>" with "BUZZ!!!".
        this.addMessageOrBuzz(Yamee.connection.connection != null ? Yamee.connection.connection.getCurrentUser().id : "sender", "", "<ding>", false, true);
        if (Yamee.connection.connection == null) {
          return;
        }

        Yamee.connection.connection.sendBuzz(this.contactId);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  private void sendMessage(String text) {
    try {
      if (this.session == null) {
        if (UiHelper.isBlank(this.contactId)) {
          return;
        }

        // Adds the local copy first, so the text shows even when there is no connection; a send
        // that throws brings up a "Message not sent" popup.
        this.addMessage(Yamee.connection.connection != null ? Yamee.connection.connection.getCurrentUser().id : "sender", "", text, false);
        if (Yamee.connection.connection == null) {
          return;
        }

        Yamee.connection.connection.sendMessage(this.contactId, text);
      } else {
        if (this.session == null) {
          return;
        }

        this.addMessage(Yamee.connection.connection != null ? Yamee.connection.connection.getCurrentUser().id : "sender", "", text, false);
        if (Yamee.connection.connection == null) {
          return;
        }

        Yamee.connection.connection.sendConferenceMessage(this.session, text);
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.display.setOverlay(new MessagePopup(this, "Message not sent", null, MainCanvas.getCommand(1), this));
    }

  }

  /**
   * Shows the chat header: contact name with its status text, or the text for its status code when
   * that text is blank; conferences and offline messages show only the title.
   */
  public final void updateTicker() {
    if (this.contactId.equals("offline message")) {
      this.display.postMessage("offline message", "");
    } else if (this.sessionActive && this.session != null) {
      this.display.postMessage(this.contactId, "");
    } else {
      if (Yamee.connection.connection != null) {
        Contact contact;
        if ((contact = Yamee.connection.connection.findContact(this.contactId)) != null) {
          String status;
          if (UiHelper.isBlank(status = contact.statusText)) {
            status = LoginTask.getStatusText(contact.status);
          }

          this.display.postMessage((new StringBuffer(String.valueOf(contact.name))).append(" :").toString(), status);
          return;
        }

        this.display.postMessage("Not in contact list", "");
      }

    }
  }

  /**
   * Loads the sheet once and caches it in UiHelper.smileySheet; if loading fails the result is
   * null and each call tries again.
   */
  private static Image loadSmileySheet() {
    if (UiHelper.smileySheet == null) {
      try {
        UiHelper.smileySheet = Image.createImage("/ss.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return UiHelper.smileySheet;
  }

  private static String getSmileyCode(int index) {
    return Emoticons.emoticonTable[index][0];
  }

  /**
   * Cuts one 16x16 icon from the sheet, 8 per row, e.g. index 10 is at x 32, y 16; returns null if
   * cutting fails.
   */
  public static Image getSmileyIcon(int index) {
    int x = 16 * (index % 8);
    int y = 16 * (index / 8);
    Image image = null;

    try {
      image = Image.createImage(loadSmileySheet(), x, y, 16, 16, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return image;
  }

  /**
   * These static accessors let the anonymous loader thread in startHistoryLoad read and set this
   * screen's private history state.
   */
  public static void setHistoryLoading(ChatScreen instance, boolean val) {
    instance.historyLoading = val;
  }

  public static void setHistory(ChatScreen instance, String[] val) {
    instance.historyLines = val;
  }

  public static boolean isHistoryShown(ChatScreen instance) {
    return instance.historyShown;
  }

  public static String[] getHistory(ChatScreen instance) {
    return instance.historyLines;
  }

  public static boolean isTimeStampShown(ChatScreen instance) {
    return instance.showTimeStamp;
  }

  public static void setHistoryShown(ChatScreen instance, boolean val) {
    instance.historyShown = val;
  }

  public static void rebuildMenu(ChatScreen instance) {
    instance.buildMenu();
  }
}
