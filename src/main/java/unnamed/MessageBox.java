/*
 * Provides a text box whose OK command, command 4, sets the custom status in group mode, asks for
 * an ID and then opens a new box to it in mode 3, or sends the text to the recipients or to a
 * conference and logs it in the chat list. Blank text leaves the box open. Any other command
 * returns to screen 6 in group mode or shows the canvas again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import main.Yamee;

public final class MessageBox extends TextBox implements CommandListener,
    SkinOptions {
  private String target;

  private String[] recipients;

  private boolean groupMode;

  public Buddy targetChat;

  /**
   * 1 custom status, 2 custom busy status, 3 asks for an ID to write to; 0 for the other forms.
   */
  private int mode;

  public MessageBox(String prompt, boolean isGroupChat) {
    // Input is limited to 255 characters of any kind.
    super(prompt, "", 255, TextField.ANY);
    groupMode = false;
    this.addCommand(MainCanvas.getCommand(4));
    this.addCommand(MainCanvas.getCommand(2));
    this.setCommandListener(this);
    groupMode = isGroupChat;
    super.setTicker(new Ticker(prompt));
  }

  /**
   * Modes 1 and 2 take the custom status text, 2 with the busy flag. Mode 3 takes an ID and then
   * opens a message box to it.
   */
  public MessageBox(String prompt, int mode) {
    // Group mode is on only for modes 1 and 2.
    this(prompt, mode == 1 || mode == 2);
    this.mode = mode;
  }

  public MessageBox(String prompt, String target, String[] recipients) {
    super(prompt, "", 255, TextField.ANY);
    groupMode = false;
    this.target = target;
    this.recipients = recipients;
    this.addCommand(MainCanvas.getCommand(4));
    this.addCommand(MainCanvas.getCommand(2));
    this.setCommandListener(this);
    super.setTicker(new Ticker(prompt));
  }

  public final void show() {
    Yamee.getDisplay().setCurrent(this);
  }

  public final void commandAction(Command c, Displayable displayable) {
    if (c == MainCanvas.getCommand(4)) {
      String s = super.getString();

      if (s != null && s.trim().length() > 0) {
        if (this.mode == 3) {
          // The new box targets the typed ID, with that ID as its only recipient.
          new MessageBox("Send to " + s, s, new String[] { s }).show();
          return;
        }
        sendMessage(s);
      } else {
        // Blank text returns without changing the display, so the box stays up.
        return;
      }
    } else if (this.groupMode) {
      Yamee.getCanvas().showScreen(6);
      return;
    }

    // Shows again whichever screen the canvas has current, which after a send is the chat screen.
    Yamee.getCanvas().showScreen(Yamee.getCanvas().currentIndex());
    Yamee.getCanvas().repaintNeeded = true;
    Yamee.getCanvas().repaint();
  }

  private void sendMessage(String s) {
    try {
      if (this.groupMode) {
        Yamee.getCanvas().showScreen(1);

        if (Yamee.connection.connection != null) {
          Yamee.connection.connection.setCustomStatus(s, this.mode == 2);
        }

        return;
      }

      // A target that starts with "Conf:" takes its session from the chat with that id; a non-null
      // session sends to the conference instead of the recipients.
      if (target.startsWith("Conf:")) {
        targetChat = Yamee.findContact(target).session;
      }

      if (targetChat == null) {
        int count = (recipients != null) ? recipients.length : 0;

        for (int i = 0; i < count; ++i) {
          // Blank recipients are skipped. Each sent line is logged as from the current user, or
          // "sender" without a connection, with maintainChatState off.
          if (!UiHelper.isBlank(recipients[i])) {
            if (Yamee.connection.connection != null) {
              Yamee.connection.connection.sendMessage(recipients[i], s);
            }

            Yamee.addOrUpdateContact(recipients[i],
                (Yamee.connection.connection != null) ? Yamee.connection.connection.getCurrentUser().id
                    : "sender", s, false);
          }
        }
      } else if (targetChat != null) {
        if (Yamee.connection.connection != null) {
          Yamee.connection.connection.sendConferenceMessage(targetChat, s);
        }

        Yamee.addOrUpdateContact(target,
            (Yamee.connection.connection != null) ? Yamee.connection.connection.getCurrentUser().id
                : "sender", s, targetChat, false);
      }

      Yamee.getCanvas().showScreen(3);
    } catch (IOException e) {
      e.printStackTrace();
      TitledPage current = Yamee.getCanvas().currentScreen();
      // On an IOException, a "Message not sent" popup is shown over the current screen.
      Yamee.getCanvas().setOverlay(new MessagePopup(current, "Message not sent", null, MainCanvas.getCommand(1), current));
    }
  }
}
