/*
 * Status picker. refresh fills the page with a label showing the current status, then one icon
 * item per preset status, each followed by a spacer. commandAction handles Back or Cancel by
 * closing an open menu, hiding the overlay or leaving the screen. It handles Select by turning the
 * chosen label into a status code and sending it through the connection. handleKey routes the
 * select key into commandAction as List.SELECT_COMMAND.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.Yamee;

public final class StatusSelectScreen extends TitledPage {
  public StatusSelectScreen() {
    super("Select Status");
    pageScroll = true;
    leftCommand = MainCanvas.getCommand(9);
    rightCommand = MainCanvas.getCommand(2);
    commandListener = this;
    refresh();
  }

  public final void refresh() {
    this.clear();
    // Canvas width less 2 pixels and the scroll bar width, used for every item and spacer.
    int availableWidth = Yamee.getCanvas().getWidth() - 2 - Layout.scrollBarWidth();

    String currentStatus = "Available";
    // Without a connection the label shows Available.
    if (Yamee.connection.connection != null) {
      long status = Yamee.connection.connection.status;
      // The codes 99 and 12 match the ones commandAction sends for custom text and Invisible;
      // other codes get their text from LoginTask.getStatusText.
      if (status == 99L) {
        currentStatus = Yamee.connection.connection.customStatus;
      } else if (status == 12L) {
        currentStatus = "Invisible";
      } else {
        currentStatus = LoginTask.getStatusText(status);
      }
    }
    String line = new StringBuffer().append("Current Status : ").append(currentStatus).toString();
    WrappedTextItem currentStatusLabel = new WrappedTextItem(line, availableWidth);
    // Selectable so the label can hold focus, but Select on it does nothing because commandAction
    // returns early for this text.
    currentStatusLabel.selectable = true;
    addItem(currentStatusLabel);
    addSpacer(availableWidth, 2);

    addItem(new ImageCheckItem("Available", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("I'm using Yamee ver. 1.1", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("I'm Mobile", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("Busy", UiHelper.loadIcon(6)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("Be right back", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("Out to lunch", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("Not in office", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("On vacation", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("Invisible", UiHelper.loadIcon(4)));
    addSpacer(availableWidth, 2);
    addItem(new ImageCheckItem("<custom>", UiHelper.loadIcon(5)));
    addSpacer(availableWidth, 2);

    wrapSelection = true;
  }

  public final void commandAction(Command c, Displayable s) {
    try {
      String label = c.getLabel();
      // Each Back or Cancel undoes one layer: an open menu first, then an overlay, and only then
      // the screen itself.
      if (("Back".equals(label)) || ("Cancel".equals(label))) {
        if (hasOpenMenu()) {
          closeMenus();
          Yamee.getCanvas().repaint();
          return;
        }
        if (MainCanvas.getOverlay() != null) {
          display.setOverlayShown(false);
          return;
        }
        Yamee.getCanvas().popScreen();
        return;
      }
      // List.SELECT_COMMAND is the command handleKey sends for the select key.
      if (("Select".equals(label)) || (c == List.SELECT_COMMAND)) {
        // Options are identified by their displayed text, so a label changed in refresh must also
        // be changed in the comparisons below.
        String option = getSelectedItem().text;
        if (option.startsWith("Current Status : ")) return;
        if (option.startsWith("Current Status : ")) return;
        // Available has no branch of its own and is sent as code 0.
        long status = 0L;
        if (option.equals("Busy")) status = 2L;
        else if (option.equals("Be right back")) status = 1L;
        else if (option.equals("Not in office")) status = 5L;
        else if (option.equals("Out to lunch")) status = 8L;
        else if (option.equals("On vacation")) status = 7L;
        else if (option.equals("Invisible")) status = 12L;
        else if (option.equals("<custom>")) status = 99L;
        else if (option.equals("I'm Mobile")) status = 99L;
        else if (option.equals("I'm using Yamee ver. 1.1")) status = 99L;

        // 99 marks a custom text status
        if (status == 99L) {
          // Only <custom> asks for text, through a MessageBox; the other two presets send their
          // own label as the custom status.
          if (option.equals("<custom>")) {
            MessageBox msg = new MessageBox("Custom Status", true);
            msg.show();
          } else {
            // With no connection nothing is sent, but the screen still closes.
            if (Yamee.connection.connection != null) Yamee.connection.connection.setCustomStatus(option, false);
            Yamee.getCanvas().popScreen();
          }
        } else {
          if (Yamee.connection.connection != null) Yamee.connection.connection.setStatus(status);
          Yamee.getCanvas().popScreen();
        }
      }
    } catch (OutOfMemoryError e) {
      // On OutOfMemoryError the UI cache is cleared and the screen stays open.
      UiHelper.clearCache();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The page's own key handling runs first. Only a key it left unhandled, and that KeyMap treats
   * as select, becomes a Select command, after which keyHandled is set.
   */
  public final void handleKey(int keyCode) {
    try {
      super.handleKey(keyCode);
      if (!keyHandled) {
        if (KeyMap.isSelectKey(display, keyCode)) {
          commandListener.commandAction(List.SELECT_COMMAND, display);
          keyHandled = true;
        }
      }
    } catch (OutOfMemoryError e) {
      UiHelper.clearCache();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
