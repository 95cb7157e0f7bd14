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

public final class ChatScreen extends BaseScreen implements ChatListener {
  private ChatSession session;
  private InputItem input;
  private boolean typing;
  private boolean cursorEnabled;
  private long lastBlinkTime;
  private boolean cursorVisible;
  private boolean alternateRow;
  private StringBuffer lastMessage;
  private boolean needsRefresh;
  public Menu menu;
  public Command backCommand;
  public String contactId;
  private boolean sessionActive;
  public boolean smileyPickerOpen;
  private boolean historyShown;
  private boolean showTimeStamp;
  private String[] historyLines;
  private boolean historyLoading;

  public ChatScreen(String title) {
    super(title);
    this.sessionActive = false;
    this.smileyPickerOpen = false;
    this.historyShown = false;
    this.showTimeStamp = false;
    this.typing = false;
    this.cursorEnabled = false;
    this.lastBlinkTime = System.currentTimeMillis();
    this.cursorVisible = true;
    this.historyLoading = false;
    this.alternateRow = false;
    this.lastMessage = new StringBuffer();
    this.needsRefresh = false;
    
    this.theme = Theme.chat;
    this.commandListener = this;
    this.rightCommand = AlertManager.getCommand(1);
    this.contactId = title;
    
    startHistoryLoad();
    this.buildMenu();
    
    this.scrollable = false;
    this.input = new InputItem(this, 1, this.width - 5, "Input Text", this.canvas, Yamee.getFont());
    this.input.attach(false, this);
    this.input.setMode(0, false);
  }

  public final void paintInput(Graphics g, int x, int y, int w, int h) {
    if (!this.cursorEnabled) {
      super.paintInput(g, x, y, w, h);
    } else {
      if (this.cursorVisible) {
        super.paintInput(g, x, y, w, h);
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

  public final void paintScreen(Graphics g, int x, int y, int w, int h) {
    this.theme = Theme.chat;
    if (this.contactId.equals("offline message")) {
      if (this.dirty) {
        if (this.needsRefresh) {
          this.invalidateLayout();
          this.needsRefresh = false;
        }
        super.paintScreen(g, x, y, w, h);
      }
    } else {
      int listHeight = h - ItemListScreen.lineHeight() - 1;
      if (this.dirty) {
        Rect area = new Rect(x, y, w, listHeight);
        if (!this.cursorBounds.equals(area) || this.needsRefresh) {
          this.cursorBounds = area;
          this.needsLayout = true;
          this.needsRefresh = false;
        }
        this.paintItems(g);
      }

      if (this.input != null) {
        this.input.paint(g, 0, y + listHeight - 1, w - 1, ItemListScreen.lineHeight() + 1, this.input);
      }

      this.dirty = false;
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
      Thread thread = new Thread() {
        public final void run() {
          ChatScreen.setHistoryLoading(ChatScreen.this, true);
          ChatScreen.setHistory(ChatScreen.this, HistoryStore.load(ChatScreen.this.contactId));
          ChatScreen.setHistoryLoading(ChatScreen.this, false);
          if (ChatScreen.isHistoryShown(ChatScreen.this)) {
            if (ChatScreen.this.getItem(0) != null && ChatScreen.this.getItem(0).label.equals("loading..")) {
              ChatScreen.this.removeItem(0);
            }

            int count = ChatScreen.getHistory(ChatScreen.this) != null ? ChatScreen.getHistory(ChatScreen.this).length : 0;

            for(int i = 0; i < count; ++i) {
              String line = ChatScreen.getHistory(ChatScreen.this)[i];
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

              ChatMessage message = new ChatMessage(sender, time, content, ChatScreen.isTimeStampShown(ChatScreen.this));
              message.buzz = content.equals("BUZZ!!!");
              ChatScreen.this.addItemAt(message, 0, false);
            }

            if (count == 0) {
              ChatScreen.this.insertItem(new ChatMessage("-- No History --", 1), count);
            } else {
              ChatScreen.this.insertItem(new ChatMessage("-- End History --", 1), count);
            }

            ChatScreen.setHistoryShown(ChatScreen.this, true);
            ChatScreen.rebuildMenu(ChatScreen.this);
            ChatScreen.this.dirty = true;
          }

        }
      };
      thread.setPriority(2);
      thread.start();
    }
  }

  public final boolean isSmileyPickerOpen() {
    return AlertManager.getCurrent() != null && AlertManager.getCurrent().owner == this && AlertManager.getCurrent().getTitle().equals("Insert Smiley") && this.smileyPickerOpen;
  }

  private void resetCommands() {
    this.setMenu((Menu)null);
    this.setAltMenu((Menu)null);
    if (AlertManager.getCurrent() != null && AlertManager.getCurrent().owner == this) {
      return;
    }

    if (this.isSmileyPickerOpen()) {
      this.leftCommand = AlertManager.getCommand(9);
      this.rightCommand = AlertManager.getCommand(2);
    } else {
      this.setMenu(this.menu);
      this.rightCommand = this.backCommand;
    }

  }

  private void buildMenu() {
    Vector menuItems = new Vector();
    if (!this.contactId.equals("offline message")) {
      menuItems.addElement(new MenuItem("Send Message"));
      menuItems.addElement(new MenuItem("Write Message"));
      menuItems.addElement(new MenuItem("Insert Smiley"));
      if (!this.sessionActive) {
        menuItems.addElement(new MenuItem("Send Buzz"));
      }

      if (this.showTimeStamp) {
        menuItems.addElement(new MenuItem("Hide TimeStamp"));
      } else {
        menuItems.addElement(new MenuItem("Show TimeStamp"));
      }

      Vector historyItems;
      if (!this.sessionActive && Yamee.settings.historyEnabled) {
        historyItems = new Vector();
        if (this.historyShown) {
          historyItems.addElement(new MenuItem("Hide Chat History"));
        } else {
          historyItems.addElement(new MenuItem("Show Chat History"));
        }

        historyItems.addElement(new MenuItem("Delete History"));
        Menu historyMenu = new Menu("History", historyItems, this.width, this.height, this, true, Yamee.getCanvas());
        menuItems.addElement(new MenuItem("History", historyMenu));
      }

      menuItems.addElement(new MenuItem("Clear Chat"));
      if (Yamee.settings.hideBackCommand) {
        this.backCommand = AlertManager.getCommand(1);
      } else {
        menuItems.addElement(new MenuItem("Back"));
        this.backCommand = AlertManager.getCommand(10);
      }

      menuItems.addElement(new MenuItem("Close Chat"));
    } else {
      if (this.showTimeStamp) {
        menuItems.addElement(new MenuItem("Hide TimeStamp"));
      } else {
        menuItems.addElement(new MenuItem("Show TimeStamp"));
      }

      menuItems.addElement(new MenuItem("Close Chat"));
      this.backCommand = AlertManager.getCommand(1);
    }

    this.menu = new Menu("Menu", menuItems, this);
    this.setMenu(this.menu);
    this.rightCommand = this.backCommand;
  }

  public final void updateContact(String newTitle, boolean isActive) {
    if (!Resources.isEmpty(newTitle)) {
      this.title = newTitle;
      this.contactId = newTitle;
    }

    this.sessionActive = isActive;
    this.buildMenu();
  }

  public final void attachSession(ChatSession chatSession) {
    this.session = chatSession;
    this.sessionActive = true;
  }

  public final void addMessage(String user, String statusLine, String message, boolean isSelf) {
    this.addMessageOrBuzz(user, statusLine, message, isSelf, false);
  }

  public final void addMessageOrBuzz(String user, String timeString, String message, boolean isSelf, boolean isBuzz) {
    if (isBuzz) {
      message = "BUZZ!!!";
    }

    String statusText = timeString;
    if (Resources.isEmpty(timeString)) {
      statusText = Resources.formatTime(System.currentTimeMillis());
    }

    ChatMessage chatMessage = new ChatMessage(user, statusText, message, this.showTimeStamp);
    if (user.length() == 0) {
      chatMessage.alternate = true;
    } else {
      if (this.session == null && !this.contactId.equals("offline message")) {
        if (isSelf) {
          this.alternateRow = false;
        } else {
          this.alternateRow = true;
        }
      } else if (!this.lastMessage.toString().equals(user)) {
        if (this.alternateRow) {
          this.alternateRow = false;
        } else {
          this.alternateRow = true;
        }
      }

      this.lastMessage.setLength(0);
      this.lastMessage.append(user);
      chatMessage.buzz = isBuzz;
      chatMessage.alternate = this.alternateRow;
    }

    this.addItem(chatMessage);
    this.appendItem(chatMessage);
    if (user.length() > 0 && message.length() > 0 && !this.sessionActive && Yamee.settings.historyEnabled && !isBuzz) {
      String record = new StringBuffer(String.valueOf(user)).append("(").append(statusText).append("): ").append(message).toString();
      String storeKey = this.contactId;
      if (isSelf) {
        storeKey = user;
      }

      HistoryStore.append(storeKey, record);
    }

  }

  public final void onShow() {
    this.dirty = true;
    this.hasPrevious = false;
    this.hasNext = false;
    if (!Resources.isEmpty(this.contactId)) {
      int index = Yamee.indexOfChat(this.contactId);
      int count = Yamee.chatCount();
      if (index >= 0 && index < count) {
        if (index > 0) {
          this.hasPrevious = true;
        }

        if (index < count - 1) {
          this.hasNext = true;
        }
      }
    }

    this.resetCommands();
  }

  public final void refreshItems() {
    int count = this.items.size();

    for(int i = 0; i < count; ++i) {
      ListItem item;
      if ((item = this.getItem(i)) != null && item instanceof ChatMessage) {
        ((ChatMessage)item).refresh();
      }
    }

    this.dirty = true;
  }

  public final void commandAction(Command command, Displayable displayable) {
    try {
      if (command == List.SELECT_COMMAND) {
        if (this.isSmileyPickerOpen()) {
          this.canvas.setDialogVisible(false);
          this.input.insertText(getSmileyCode(ConfirmDialog.index));
          this.dirty = true;
        } else if (!this.contactId.equals("offline message")) {
          if (this.input.getText().length() > 0) {
            this.sendMessage(this.input.getText());
            this.input.setText("");
          } else {
            this.input.handleKey(0, 8);
          }
        }

        this.smileyPickerOpen = false;
        return;
      }

      String label;
      if (!"Back".equals(label = command.getLabel()) && !"Cancel".equals(label)) {
        if ("Select".equals(label)) {
          if (this.isSmileyPickerOpen()) {
            this.canvas.setDialogVisible(false);
            this.input.insertText(getSmileyCode(ConfirmDialog.index));
          }

          this.smileyPickerOpen = false;
          return;
        }

        if ("Clear".equals(label)) {
          if (this.input != null) {
            this.input.handleKey(KeyMap.clear, 0);
          }

          return;
        }

        super.commandAction(command, displayable);
        return;
      }

      if (this.isMenuShown()) {
        this.hideMenu();
        ((Canvas)Yamee.getCanvas()).repaint();
        return;
      }

      if (this.isSmileyPickerOpen()) {
        this.canvas.setDialogVisible(false);
        this.smileyPickerOpen = false;
        this.resetCommands();
        return;
      }

      if (AlertManager.getCurrent() != null && AlertManager.getCurrent().owner == this) {
        this.canvas.setDialogVisible(false);
        this.resetCommands();
        return;
      }

      Yamee.getCanvas().showScreen(1);
    } catch (OutOfMemoryError e) {
      Resources.freeMemory();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void handleKey(int baseCode) {
    try {
      int action = KeyMap.getAction(this.canvas, baseCode);
      if (baseCode == 42 && !this.isMenuShown()) {
        if (!this.typing) {
          Yamee.handleStarKey(true);
          this.handled = true;
        }
      } else if (action == 2 && !this.isMenuShown()) {
        if (this.isSmileyPickerOpen()) {
          --ConfirmDialog.index;
          if (ConfirmDialog.index < 0) {
            ConfirmDialog.index = Resources.smileys.length - 1;
          }

          this.handled = true;
        } else if (!this.typing || this.input.getText().length() == 0) {
          int chatIndex = Yamee.indexOfChat(this.contactId);
          if (chatIndex > 0) {
            --chatIndex;
            Yamee.showChat(chatIndex);
          }

          this.handled = true;
        }
      } else if (action == 5 && !this.isMenuShown()) {
        if (this.isSmileyPickerOpen()) {
          ++ConfirmDialog.index;
          if (ConfirmDialog.index > Resources.smileys.length - 1) {
            ConfirmDialog.index = 0;
          }

          this.handled = true;
        } else if (!this.typing || this.input.getText().length() == 0) {
          int chatIndex = Yamee.indexOfChat(this.contactId);
          if (chatIndex < Yamee.chatCount() - 1) {
            ++chatIndex;
            Yamee.showChat(chatIndex);
          }

          this.handled = true;
        }
      } else if (action == 1 && !this.isMenuShown()) {
        if (this.isSmileyPickerOpen()) {
          ConfirmDialog.index -= 8;
          if (ConfirmDialog.index < 0) {
            if (ConfirmDialog.index >= -7) {
              ConfirmDialog.index += Resources.smileys.length - 1;
            } else {
              ConfirmDialog.index = Resources.smileys.length - 1;
            }
          }

          this.handled = true;
        } else if (this.typing) {
          this.typing = false;
          this.input.blur();
          this.dirty = true;
          this.canvas.fullRepaint = true;
          this.handled = true;
        }
      } else if (action == 6 && !this.isMenuShown()) {
        if (this.isSmileyPickerOpen()) {
          ConfirmDialog.index += 8;
          if (ConfirmDialog.index > Resources.smileys.length - 1) {
            if (ConfirmDialog.index >= Resources.smileys.length + 8 - 1) {
              ConfirmDialog.index = 0;
            } else {
              ConfirmDialog.index -= Resources.smileys.length - 1;
            }
          }

          this.handled = true;
        } else if (!this.typing && !this.contactId.equals("offline message")) {
          this.typing = true;
          this.input.focus();
          this.dirty = true;
          this.canvas.fullRepaint = true;
          this.handled = true;
        }
      }

      if (!this.handled) {
        super.handleKey(baseCode);
        if (!this.handled && KeyMap.isSelect((Canvas)this.canvas, baseCode)) {
          this.input.resetCursor();
          this.commandListener.commandAction(List.SELECT_COMMAND, this.canvas);
          this.handled = true;
        }
      }

      if (!this.handled) {
        this.handled = this.input.handleKey(baseCode, action);
        if (this.handled && !this.contactId.equals("offline message")) {
          if (!this.typing) {
            this.dirty = true;
          }

          this.typing = true;
        }
      } else {
        this.input.resetCursor();
      }
    } catch (OutOfMemoryError e) {
      Resources.freeMemory();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void handleChar(char keyChar) {
    if (this.input != null) {
      this.input.insertChar(keyChar);
      if (!this.typing) {
        this.dirty = true;
      }

      this.typing = true;
    }

  }

  public final void handlePointer(int x, int y) {
    if (this.isSmileyPickerOpen()) {
      int dialogX = AlertManager.getCurrent().x;
      int dialogY = AlertManager.getCurrent().y;
      int sheetWidth = loadSmileySheet().getWidth();
      int sheetHeight = loadSmileySheet().getHeight();
      if (x >= dialogX && y >= dialogY && x <= dialogX + sheetWidth && y <= dialogY + sheetHeight) {
        // the smiley sheet is a grid of 16x16 icons, 8 per row
        ConfirmDialog.index = (x - dialogX) / 16 + (y - dialogY) / 16 * 8;
        this.canvas.setDialogVisible(false);
        this.input.insertText(getSmileyCode(ConfirmDialog.index));
        this.smileyPickerOpen = false;
        this.dirty = true;
      } else {
        this.commandAction(AlertManager.getCommand(2), this.canvas);
      }
    } else {
      Rect bounds = this.layout.inputBounds;
      if (!this.hasScrollbar() || bounds.x <= 0 || x < bounds.x - 5) {
        if (!this.typing) {
          this.dirty = true;
        }

        this.typing = true;
        this.input.resetCursor();
        this.commandAction(List.SELECT_COMMAND, this.canvas);
      } else if (y < bounds.y) {
        this.scroll(1);
      } else if (y > bounds.y + bounds.height) {
        this.scroll(6);
      }

    }
  }

  public final void handleMenuItem(Menu source, MenuItem item) {
    if (item.label.equals("Send Message")) {
      if (this.input.getText().length() > 0) {
        this.sendMessage(this.input.getText());
        this.input.setText("");
      }

    } else if (item.label.equals("Write Message")) {
      this.input.handleKey(0, 8);
    } else if (item.label.equals("Send Buzz")) {
      this.sendBuzz();
    } else if (item.label.equals("Insert Smiley")) {
      this.smileyPickerOpen = true;
      ConfirmDialog smileyDialog = new ConfirmDialog(this, "Insert Smiley", loadSmileySheet(), AlertManager.getCommand(9), AlertManager.getCommand(2), this);
      Yamee.getCanvas().showDialog(smileyDialog);
    } else if (item.label.equals("Show Chat History")) {
      this.showHistory();
    } else if (item.label.equals("Hide Chat History")) {
      this.hideHistory();
    } else if (item.label.equals("Show TimeStamp")) {
      this.setTimeStamps(true);
    } else if (item.label.equals("Hide TimeStamp")) {
      this.setTimeStamps(false);
    } else if (item.label.equals("Delete History")) {
      this.historyLines = null;
      this.hideHistory();
      HistoryStore.clear(this.contactId);
    } else if (item.label.equals("Clear Chat")) {
      this.clearItems();
      this.onShow();
    } else if (item.label.equals("Back")) {
      Yamee.getCanvas().showScreen(1);
    } else if (item.label.equals("Close Chat")) {
      this.detachSession();
      Yamee.closeChat(this.contactId);
      if (Yamee.chatCount() > 0) {
        Yamee.showChat(Yamee.activeChatIndex);
      } else {
        Yamee.getCanvas().showScreen(1);
      }

    } else {
      item.label.equals("Invite Others");
    }
  }

  public final void detachSession() {
    if (this.sessionActive && this.session != null && Yamee.connection.client != null) {
      try {
        Yamee.connection.client.leaveSession(this.session);
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.sessionActive = false;
      this.session = null;
    }

  }

  private void hideHistory() {
    if (this.historyShown) {
      this.historyShown = false;
      synchronized(this.items) {
        int count = this.items.size();
        int i = 0;

        while(i < count) {
          ListItem item;
          if ((item = this.getItem(i)) != null && item.label.equals("-- End History --") || item.label.equals("-- No History --") || item.label.equals("loading..")) {
            this.removeItemAt(0, i);
            break;
          }

          ++i;
        }
      }

      this.buildMenu();
    }

  }

  private void setTimeStamps(boolean show) {
    this.showTimeStamp = show;
    synchronized(this.items) {
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
        ListItem item;
        if ((item = this.getItem(i)) != null && item instanceof ChatMessage) {
          ((ChatMessage)item).setShowTimeStamp(show);
        }
      }
    }

    this.buildMenu();
    this.dirty = true;
    this.needsRefresh = true;
  }

  private void showHistory() {
    if (!this.historyShown) {
      this.historyShown = true;
      this.buildMenu();
      if (!this.historyLoading) {
        if (this.getItem(0) != null && this.getItem(0).label.equals("loading..")) {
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

          ChatMessage message = new ChatMessage(sender, time, content, this.showTimeStamp);
          message.buzz = content.equals("BUZZ!!!");
          this.addItemAt(message, 0, false);
        }

        if (count == 0) {
          this.insertItem(new ChatMessage("-- No History --", 1), count);
        } else {
          this.insertItem(new ChatMessage("-- End History --", 1), count);
        }

        this.scrollTo(0);
      } else {
        ListItem first;
        if ((first = this.getItem(0)) == null || first != null && !first.label.equals("loading..")) {
          this.insertItem(new ChatMessage("loading..", 1), 0);
        }

      }
    }
  }

  private void sendBuzz() {
    if (!this.sessionActive && !Resources.isEmpty(this.contactId)) {
      try {
        this.addMessageOrBuzz(Yamee.connection.client != null ? Yamee.connection.client.userName : "sender", "", "<ding>", false, true);
        if (Yamee.connection.client == null) {
          return;
        }

        Yamee.connection.client.sendBuzz(this.contactId);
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
        if (Resources.isEmpty(this.contactId)) {
          return;
        }

        this.addMessage(Yamee.connection.client != null ? Yamee.connection.client.userName : "sender", "", text, false);
        if (Yamee.connection.client == null) {
          return;
        }

        Yamee.connection.client.sendMessage(this.contactId, text);
      } else {
        if (this.session == null) {
          return;
        }

        this.addMessage(Yamee.connection.client != null ? Yamee.connection.client.userName : "sender", "", text, false);
        if (Yamee.connection.client == null) {
          return;
        }

        Yamee.connection.client.sendSessionMessage(this.session, text);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void showContactStatus() {
    if (this.contactId.equals("offline message")) {
      this.canvas.setStatusText("offline message", "");
    } else if (this.sessionActive && this.session != null) {
      this.canvas.setStatusText(this.contactId, "");
    } else {
      if (Yamee.connection.client != null) {
        Contact contact;
        if ((contact = Yamee.connection.client.findContact(this.contactId)) != null) {
          String status;
          if (Resources.isEmpty(status = contact.statusText)) {
            status = StatusUtils.formatTimestamp(contact.timestamp);
          }

          this.canvas.setStatusText((new StringBuffer(String.valueOf(contact.name))).append(" :").toString(), status);
          return;
        }

        this.canvas.setStatusText("Not in contact list", "");
      }

    }
  }

  private static Image loadSmileySheet() {
    if (Resources.smileySheet == null) {
      try {
        Resources.smileySheet = Image.createImage("/ss.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return Resources.smileySheet;
  }

  private static String getSmileyCode(int index) {
    return Resources.smileys[index][0];
  }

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
