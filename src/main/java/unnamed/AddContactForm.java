/*
 * Implements a page for adding a buddy: an ID field, a group drop-down filled from the
 * connection's groups or with "Friends" alone, and a notice line. Given a contact, the form shows
 * that ID fixed and OK adds it straight away. Without one, save requires a non-blank ID without
 * spaces before calling addBuddy, and shows an error line by rebuilding the form. A finished or
 * cancelled form pops itself off the canvas.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class AddContactForm extends TitledPage {
  private TextInputItem nameField;

  private DropDown groupChoice;

  private WrappedTextItem errorLabel;

  private WrappedTextItem noticeLabel;

  private ContactGroup[] groups;

  /**
   * When non-null, the form confirms adding this ID instead of asking for one.
   */
  private BaseException contact;

  public AddContactForm() {
    super("Add Contact");
    Yamee.getCanvas().setActiveScreen(this);
    super.leftCommand = MainCanvas.getCommand(4);
    super.rightCommand = MainCanvas.getCommand(2);
    super.sectionSpacing = 4;
    this.initForm(null);
  }

  /**
   * Clears every item and builds the form again from scratch; showError depends on this.
   */
  public final void initForm(BaseException contact) {
    this.contact = contact;
    MainCanvas mainCanvas = Yamee.getCanvas();
    super.clear();
    this.groups = null;
    super.addSpacer(mainCanvas.getWidth(), 2);
    // Width left after a 5 pixel margin and the scroll bar.
    int available = mainCanvas.getWidth() - 5 - Layout.scrollBarWidth();
    Font labelFont = Fonts.getTextFont();
    // Labels take the width of the wider label, capped at the available width, so the two fields
    // line up.
    int labelWidth = Math.max(TextUtil.stringWidth(labelFont, "Yahoo ID : "),
        TextUtil.stringWidth(labelFont, "Group :"));
    labelWidth = Math.min(labelWidth, available);
    // Narrow screens put the labels above the fields instead of beside them
    boolean needsSecondLine = labelWidth > super.width * 6 / 10;
    // Example: available 200, labels 60 wide, page 240 wide; 60 is not above 144, so the labels
    // sit beside the fields, the fields get 200 - 64 = 136 and the labels are right-aligned. Wider
    // labels put the fields below at the full 200, with the labels left-aligned.
    int fieldWidth = available - ((needsSecondLine ? 0 : (labelWidth + 4)));
    byte fieldLayout = (byte) (needsSecondLine ? 2 : 4);
    int labelAlignment = needsSecondLine ? Graphics.LEFT : Graphics.RIGHT;
    WrappedTextItem label = new WrappedTextItem(
        TextUtil.truncate("Yahoo ID : ", labelFont, labelWidth + 1, ":"), labelFont);
    label.fixedWidth = labelWidth;
    label.alignment = labelAlignment;
    super.addItem(label);
    // The field's title is the label without its trailing space.
    this.nameField = new TextInputItem(1, fieldWidth, "Yahoo ID : ".substring(0,
        "Yahoo ID : ".length() - 1), mainCanvas, Yamee.getDisplay());
    this.nameField.setOwner(false, this);
    this.nameField.setMode(TextField.ANY, false);
    if (contact != null) {
      this.nameField.setText(contact.getId());
      // A prefilled ID cannot be selected, so it cannot be edited.
      this.nameField.selectable = false;
    }
    this.nameField.refreshLayout();
    super.addItem(this.nameField, fieldLayout);
    label = new WrappedTextItem(TextUtil.truncate("Group :", labelFont, labelWidth + 1, ":"), labelFont);
    label.fixedWidth = labelWidth;
    label.alignment = labelAlignment;
    super.addItem(label);
    // Used when there is no connection or it reports no groups.
    String groupNames[] = { "Friends" };
    if (Yamee.connection.connection != null) {
      this.groups = Yamee.connection.connection.getGroups();
      int count = (this.groups != null) ? this.groups.length : 0;
      if (count > 0) {
        groupNames = new String[count];
        for (int i = 0; i < count; i++)
          groupNames[i] = this.groups[i].name;
      }
    }
    this.groupChoice = new DropDown(fieldWidth, groupNames, mainCanvas, this);
    super.addItem(this.groupChoice, fieldLayout);
    super.addSpacer(mainCanvas.getWidth(), 5);
    this.noticeLabel = new WrappedTextItem("");
    this.noticeLabel.fixedWidth = super.getContentWidth() - 10;
    this.noticeLabel.setWidth(super.getContentWidth() - 10);
    super.addItem(this.noticeLabel);
  }

  private boolean isIdBlank() {
    return UiHelper.isBlank(this.nameField.getText());
  }

  public final void fireSelect() {
    this.handleFireKey(KeyMap.fireKey, Canvas.FIRE);
  }

  private boolean handleFireKey(int keyCode, int gameAction) {
    // Hide a shown error once the user selects the input field again
    if (KeyMap.isSelectKey(Yamee.getCanvas(), keyCode)) {
      if (!super.hasOpenMenu()) {
        if (this.errorLabel != null && this.errorLabel.wrapEnabled) {
          TextItem2 item = super.getSelectedItem();
          if (item != null && item instanceof TextInputItem) {
            this.errorLabel.wrapEnabled = false;
            this.noticeLabel.wrapEnabled = false;
            super.invalidate();
          }
        }
      }
    }
    // The key is passed on in every case, and its result is returned.
    return super.dispatchKey(keyCode);
  }

  private void showError(String message) {
    // Rebuilds without a contact, then appends the error line below the notice and selects the ID
    // field.
    this.initForm(null);
    this.noticeLabel.wrapEnabled = false;
    this.errorLabel = new WrappedTextItem(message, super.getContentWidth() - 5);
    this.errorLabel.selectable = false;
    super.addItem(this.errorLabel);
    super.selectItem(this.nameField);
    Yamee.getCanvas().showScreen(4);
    super.invalidate();
    Yamee.getCanvas().repaint();
  }

  public final void commandAction(Command c, Displayable displayable) {
    String label = c.getLabel();
    // Commands are told apart by their label text.
    if ("OK".equals(label))
      if (this.contact != null) {
        try {
          // Any failure is only printed; the screen is popped either way.
          Yamee.connection.connection.addBuddy(this.contact.getId(),
              this.groupChoice.getSelected());
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        Yamee.getCanvas().popScreen();
      } else
        this.save();
    else if ("Cancel".equals(label))
      Yamee.getCanvas().popScreen();
  }

  private void save() {
    if (this.isIdBlank()) {
      this.showError("Please fill the required field");
      return;
    }
    if (this.nameField.getText().indexOf(" ") != -1) {
      this.showError("Spaces are not allowed");
      return;
    }
    // Without a connection, nothing is sent and the form simply closes.
    if (Yamee.connection.connection != null)
      try {
        Yamee.connection.connection.addBuddy(this.nameField.getText(), this.groupChoice.getSelected());
        
      } catch (IllegalStateException e1) {
        // An IllegalStateException is treated like success and closes the form; only an
        // IOException keeps it open with an error.
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
        this.showError("The contact could not be added");
        return;
      }
    Yamee.getCanvas().popScreen();
  }

  public final void handleKey(int keyCode) {
    try {
      TextItem2 item = this.getItem(super.selectedIndex);
      // An expanded drop-down takes the keys; otherwise the page handles them.
      if (item instanceof DropDown && ((DropDown) item).expanded) {
        int gameAction = KeyMap.toGameAction(Yamee.getCanvas(), keyCode);
        ((DropDown) item).handleKey(keyCode, gameAction);
      } else {
        super.handleKey(keyCode);
      }
    } catch (OutOfMemoryError outofmemoryerror) {
      // On running out of memory, the UiHelper cache is cleared and the key is dropped.
      UiHelper.clearCache();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
