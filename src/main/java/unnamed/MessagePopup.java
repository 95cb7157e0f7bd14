/*
 * Shows a popup at the bottom of the screen over a TitledPage, either as wrapped text or as a
 * title with an image sheet whose selected cell is outlined. Each constructor saves the page's
 * left and right commands, menus and listener, detaches the menus, and installs the popup's own
 * two commands and a listener. dismiss puts the saved state back and clears the canvas overlay.
 * paintPopup takes an animation countdown that, in the scrollable form, trims the dots appended to
 * the text. commandAction can scroll the page by keyChar and then dismisses the popup.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

public final class MessagePopup implements CommandListener {
  /**
   * Right-hand command; commandAction scrolls the page only when this command is chosen.
   */
  private Command actionCommand;
  private TitledPage parentScreen;
  private Command savedLeftCommand;
  private Command savedRightCommand;
  private PopupMenu savedLeftMenu;
  private PopupMenu savedRightMenu;
  private CommandListener savedListener;
  /**
   * Text drawn by paintPopup; when scrollable, the last entry is trimmed and then restored during
   * each paint.
   */
  private String[] lines;
  /**
   * Computed by drawLines called with a null Graphics; paintPopup uses index 1 as the height of
   * the text block.
   */
  private int[] lineSizes;
  private int popupWidth;
  /**
   * Image height plus 6 in the image form and 0 in the text form, where lineSizes supplies the
   * height instead.
   */
  private int popupHeight;

  private Image icon = null;
  public static int selectedSmiley = 0;
  /**
   * Key passed to parentScreen.scrollPage when the action command fires; 0 turns scrolling off.
   */
  public char keyChar;
  private boolean scrollable;
  public boolean visible = true;
  /**
   * Top-left of the image as paintPopup last drew it, so a tap can be mapped to a sheet cell.
   */
  public int x;
  public int y;

  public MessagePopup(TitledPage screen, String text, Image img, Command leftCommand, Command actionCommand, CommandListener listener) {
    // The image form is 3 pixels wider than the image on each side, and the text form spans the
    // canvas less one pixel.
    this.popupWidth = (img != null ? img.getWidth() + 6 : Yamee.getCanvas().getWidth() - 1);
    this.popupHeight = (img != null ? img.getHeight() + 6 : 0);
    this.scrollable = false;
    this.icon = img;

    this.lines = new String[] { text };
    // The image form keeps the whole text as one unwrapped line.
    this.lineSizes = TextUtil.drawLines(null, Fonts.getDefault(), this.lines, 0, 0);
    this.parentScreen = screen;
    this.actionCommand = actionCommand;
    // dismiss restores everything saved here, so the page's own commands and menus are back only
    // after the popup is dismissed.
    this.savedLeftCommand = screen.leftCommand;
    this.savedRightCommand = screen.rightCommand;
    this.savedLeftMenu = screen.leftMenu;
    this.savedRightMenu = screen.rightMenu;
    this.savedListener = screen.commandListener;
    Yamee.getCanvas().removeCommands();
    this.parentScreen.setRightMenu(null);
    this.parentScreen.setLeftMenu(null);
    setCommand(leftCommand, true);
    setCommand(actionCommand, false);
    setListener(listener);
    this.keyChar = '\000';
  }

  public MessagePopup(TitledPage screen, String text, Command leftCommand, Command actionCommand, CommandListener listener) {
    // The delegated constructor installs this popup as the page listener, and the next line
    // replaces it with the caller's listener. Commands then go to that listener, and the page is
    // restored only when something calls dismiss.
    this(screen, text, leftCommand, actionCommand, '\000');
    setListener(listener);
  }

  private MessagePopup(TitledPage screen, String text, Command leftCommand, Command actionCommand, char keyChar) {
    this(screen, text, leftCommand, actionCommand, keyChar, false);
  }

  private MessagePopup(TitledPage screen, String text, Command leftCommand, Command actionCommand, char keyChar, boolean scrollable) {
    this.popupWidth = (Yamee.getCanvas().getWidth() - 1);
    this.scrollable = scrollable;
    if (this.scrollable)
      text = new StringBuffer().append(text).append("...").toString();
    // Wraps to the width less 20, so text drawn at x 10 keeps a 10 pixel margin on both sides.
    this.lines = TextUtil.wrapText(Fonts.getDefault(), text, this.popupWidth - 20, -1);
    this.lineSizes = TextUtil.drawLines(null, Fonts.getDefault(), this.lines, 0, 0);
    this.parentScreen = screen;
    this.actionCommand = actionCommand;
    this.savedLeftCommand = screen.leftCommand;
    this.savedRightCommand = screen.rightCommand;
    this.savedLeftMenu = screen.leftMenu;
    this.savedRightMenu = screen.rightMenu;
    this.savedListener = screen.commandListener;
    MainCanvas canvas = Yamee.getCanvas();
    canvas.removeCommands();
    this.parentScreen.setRightMenu(null);
    this.parentScreen.setLeftMenu(null);
    setCommand(leftCommand, true);
    setCommand(actionCommand, false);
    setListener(this);
    this.keyChar = keyChar;
    // An animation started here is stopped in dismiss, which checks the same flag.
    if (this.scrollable) {
      canvas.setStatusText(null);
      canvas.startAnimation(this.parentScreen);
    }
  }

  private void setCommand(Command c, boolean isLeft) {
    if (isLeft)
      this.parentScreen.leftCommand = c;
    else
      this.parentScreen.rightCommand = c;
  }

  private void setListener(CommandListener listener) {
    this.parentScreen.commandListener = listener;
  }

  public final void paintPopup(Graphics g, int scrollCountdown) {
    Font font = Fonts.getDefault();
    // Adds 10 pixels of padding above and below the content; the image form also reserves one font
    // line for the title.
    int height = this.icon != null ? this.popupHeight + font.getHeight() + 20 : this.lineSizes[1] + 20;
    // Places the popup just above the bottom bar; for example, a 320 pixel canvas, a 60 pixel
    // popup and a 20 pixel bar give y = 240.
    int y = Yamee.getCanvas().getHeight() - height - ScrollableMenu.getBarHeight();
    int radius = UiHelper.getRowHeight(font);
    g.setColor(526344);
    // Draws in three passes: an offset shadow, then the frame, then a body inset by one pixel, so
    // the frame shows as a one pixel border.
    g.fillRoundRect(2, y + 1, this.popupWidth - 1, height - 1, radius, radius);
    g.setColor(6645093);
    g.fillRoundRect(1, y, this.popupWidth - 1, height - 1, radius, radius);
    g.setColor(15265530);
    g.fillRoundRect(2, y + 1, this.popupWidth - 3, height - 3, radius, radius);

    g.setColor(Theme.shadowColor);
    g.setFont(font);

    y += 10;
    // While scrolling, the trailing dots of the last line are trimmed and restored after drawing
    String previousLastLine = this.lines[(this.lines.length - 1)];
    if (this.scrollable) {
      StringBuffer trimmed = new StringBuffer(previousLastLine);
      // Removes 2 minus scrollCountdown characters: a countdown of 0 drops two dots, 1 drops one,
      // and 2 or more drops none.
      for (int i = 1; i < 3 - scrollCountdown; i++)
        trimmed.deleteCharAt(trimmed.length() - 1);
      this.lines[(this.lines.length - 1)] = trimmed.toString();
    }
    // The image form draws its sheet only while the chat smiley picker is open; otherwise its text
    // is drawn the same way as the text form.
    if ((this.icon != null) && (ChatScreen.smileyPickerOpen)) {
      TextUtil.drawText(g, this.lines[0], this.popupWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
      // The sheet starts 4 pixels below the title line.
      int iconY = y + (font.getHeight() + 4);
      TextUtil.drawImage(g, this.icon, 3, iconY);
      // x and y are written on each paint, so they hold real positions only after the popup has
      // been drawn in image form.
      this.x = 3;
      this.y = iconY;

      g.setColor(5673456);
      // Highlights a 16 pixel cell in the sheet's 8-column grid, as ChatScreen picks it. For
      // example, selectedSmiley 23 gives column 7, row 2, x = 114 and y = iconY + 32.
      g.drawRect(2 + 16 * (selectedSmiley % 8), iconY + 16 * (selectedSmiley / 8), 16, 16);
    } else {
      TextUtil.drawLines(g, font, this.lines, 10, y);
    }
    // The restore is needed because lines holds the stored text; without it, each paint would trim
    // the last line further.
    if (this.scrollable)
      this.lines[(this.lines.length - 1)] = previousLastLine;
  }

  /**
   * Undoes the constructor's changes. Saved menus are closed before being reattached, and a saved
   * null listener leaves the current listener in place. Passing false skips the repaint, for
   * callers that redraw on their own.
   */
  public final void dismiss(boolean repaint) {
    MainCanvas canvas = Yamee.getCanvas();
    canvas.removeCommands();
    setCommand(this.savedLeftCommand, true);
    setCommand(this.savedRightCommand, false);
    if (this.savedLeftMenu != null) {
      this.savedLeftMenu.close();
      this.parentScreen.setLeftMenu(this.savedLeftMenu);
    }
    if (this.savedRightMenu != null) {
      this.savedRightMenu.close();
      this.parentScreen.setRightMenu(this.savedRightMenu);
    }
    if (this.savedListener != null)
      this.parentScreen.commandListener = this.savedListener;
    if (this.scrollable)
      canvas.stopAnimation();
    canvas.setOverlay(null);
    if (repaint)
      canvas.repaint();
  }

  /**
   * The screen the popup was built on.
   */
  public final TitledPage getOwner() {
    return this.parentScreen;
  }

  /**
   * The first line of the popup text, which is the whole text for the image form.
   */
  public final String getTitle() {
    return this.lines[0];
  }

  public final void commandAction(Command c, Displayable s) {
    // The page is scrolled before dismiss restores its commands and listener.
    if ((c == this.actionCommand) && (this.keyChar != 0)) {
      this.parentScreen.scrollPage(this.keyChar);
    }
    // Any non-null command closes the popup with a repaint; a null command is ignored.
    if (c != null)
      dismiss(true);
  }
}
