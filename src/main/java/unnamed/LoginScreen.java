/*
 * Builds and drives the sign-in form: ID and password fields, three option boxes and a status
 * line, plus a popup menu for login, settings, help, about and exit. Every command or menu choice
 * first copies the form into the shared static username, password and settings through saveFields,
 * so later steps read those statics rather than the items. attemptLogin then validates, clears
 * stored user data when the ID changed, saves settings and connects. A validation error rebuilds
 * the whole form from the statics and appends a message item below it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class LoginScreen extends TitledPage implements MenuListener {
	private CheckItem rememberBox;
	private CheckItem autoSignInBox;
	private CheckItem invisibleBox;
	private TextInputItem yahooIdField;
	private TextInputItem passwordField;
	private WrappedTextItem errorLabel;
	private WrappedTextItem statusLabel;

	private Command menuCommand;

	public LoginScreen() {
		super("Login");
		this.sectionSpacing = 4;
		this.display.setActiveScreen(this);
		buildScreen();
	}

	public void buildScreen() {
		clear();

		Image logo = UiHelper.loadIcon(1);
		if (logo != null) addItem(new ImageItem(logo, false), 32);

		addSpacer(this.display.getWidth(), 2);

		int contentWidth = this.display.getWidth() - 5 - Layout.scrollBarWidth();
		String yahooIdLabel = "Yahoo ID : ";
		String pwdLabel = "Password : ";

		Font labelFnt = Fonts.getTextFont();
		// Both labels take the width of the wider one, capped at the content width, so the two
		// fields line up.
		int labelWidth = Math.max(TextUtil.stringWidth(labelFnt,
				yahooIdLabel), TextUtil.stringWidth(labelFnt, pwdLabel));
		labelWidth = Math.min(labelWidth, contentWidth);

		// wide labels get their fields on a line of their own
		boolean needsSecondLine = labelWidth > this.height * 6 / 10;

		// The threshold is 60% of the screen height, not width: with height 200 it is 120, so a
		// 70-pixel label keeps its field on the same line at width contentWidth - 74, while a
		// wider label is left-aligned over a full-width field.
		byte fieldLayout = (byte) (needsSecondLine ? 2 : 4);
		int labelAlignment = needsSecondLine ? Graphics.LEFT : Graphics.RIGHT;

		WrappedTextItem userLabel = new WrappedTextItem(TextUtil.truncate(yahooIdLabel,
				labelFnt, labelWidth + 1, ":"), labelFnt);

		userLabel.fixedWidth = labelWidth;
		userLabel.alignment = labelAlignment;
		addItem(userLabel);
		// The input's own label is the prompt minus its trailing space.
		this.yahooIdField = new TextInputItem(1, needsSecondLine ? contentWidth : contentWidth
				- (labelWidth + 4),
				yahooIdLabel.substring(0, yahooIdLabel.length() - 1),
				this.display, Yamee.getDisplay());
		this.yahooIdField.setOwner(false, this);
		this.yahooIdField.setMode(TextField.ANY, false);

		// Stored credentials are filled in only when remember is on; since error paths rebuild
		// this form, an error with remember off leaves both fields empty.
		if (Yamee.settings.rememberLogin) this.yahooIdField.setText(Yamee.username);
		
		this.yahooIdField.refreshLayout();
		addItem(this.yahooIdField, fieldLayout);

		WrappedTextItem passLabel = new WrappedTextItem(TextUtil.truncate(pwdLabel,
				labelFnt, labelWidth + 1, ":"), labelFnt);

		passLabel.fixedWidth = labelWidth;
		passLabel.alignment = labelAlignment;
		addItem(passLabel);
		this.passwordField = new TextInputItem(1, needsSecondLine ? contentWidth : contentWidth
				- (labelWidth + 4), pwdLabel
				.substring(0, pwdLabel.length() - 1), this.display,
				Yamee.getDisplay());
		this.passwordField.setOwner(false, this);
		this.passwordField.setMode(TextField.PASSWORD, false);

		if (Yamee.settings.rememberLogin)
			this.passwordField.setText(Yamee.password);
		
		this.passwordField.refreshLayout();
		addItem(this.passwordField, fieldLayout);

		addSpacer(this.display.getWidth(), 5);

		this.display.setActiveScreen(this);

		int checkBoxWidth = this.display.getWidth() - Layout.scrollBarWidth() - 10;

		this.rememberBox = new CheckItem("Remember", 0);
		this.rememberBox.setWrapWidth(checkBoxWidth);
		this.rememberBox.checked = Yamee.settings.rememberLogin;
		addItem(this.rememberBox);
		
		this.autoSignInBox = new CheckItem("Sign in automatically", 0);
		this.autoSignInBox.setWrapWidth(checkBoxWidth);
		this.autoSignInBox.checked = Yamee.settings.autoSignIn;
		addItem(this.autoSignInBox);
		
		this.invisibleBox = new CheckItem("Sign in as invisible", 0);
		this.invisibleBox.setWrapWidth(checkBoxWidth);
		this.invisibleBox.checked = Yamee.settings.signInInvisible;
		addItem(this.invisibleBox);

		addSpacer(this.display.getWidth(), 5);

		this.statusLabel = new WrappedTextItem("");
		this.statusLabel.fixedWidth = (getContentWidth() - 10);
		this.statusLabel.setWidth(getContentWidth() - 10);
		addItem(this.statusLabel);

		buildMenu();
	}

	/**
	 * With the hide setting on, Login is left out and the right command is command 5; otherwise
	 * Login comes first and it is command 10.
	 */
	private void buildMenu() {
		Vector menuItems = new Vector();

		if (Yamee.settings.hideLoginMenuItem) {
			this.menuCommand = MainCanvas.getCommand(5);
		} else {

			menuItems.addElement(new SubMenuItem("Login"));
			this.menuCommand = MainCanvas.getCommand(10);
		}

		menuItems.addElement(new SubMenuItem("Settings"));

		menuItems.addElement(new SubMenuItem("Help"));
		menuItems.addElement(new SubMenuItem("About"));
		menuItems.addElement(new SubMenuItem("Exit"));
		setLeftMenu(new PopupMenu("Menu", menuItems, this));

		this.rightCommand = this.menuCommand;
	}

	private boolean hasEmptyFields() {
		return (UiHelper.isBlank(this.yahooIdField.getText()))
				|| (UiHelper.isBlank(this.passwordField.getText()));
	}

	/**
	 * Optionally wipes the stored password, deletes the sq_Login history store, rebuilds the form,
	 * appends the message as a non-selectable item, focuses the ID field if blank, else the
	 * password field, then shows screen 0.
	 */
	private void showMessage(String message, boolean clearPassword) {
		if (clearPassword) {
			Yamee.password = "";
		}

		HistoryStore.deleteStore("sq_Login");
		buildScreen();
		this.statusLabel.wrapEnabled = false;

		this.errorLabel = new WrappedTextItem(message, getContentWidth() - 5);

		this.errorLabel.selectable = false;

		addItem(this.errorLabel);

		selectItem(UiHelper.isBlank(this.yahooIdField.getText()) ? this.yahooIdField
				: this.passwordField);

		this.display.showScreen(0);
		invalidate();
		this.display.repaint();
	}

	/**
	 * saveFields runs before the label is checked, so even Back or Clear commits the typed values
	 * and boxes to the shared state.
	 */
	public void commandAction(Command cmd, Displayable d) {
		boolean sameUser = saveFields();
		String label = cmd.getLabel();

		if ("Login".equals(label)) {
			attemptLogin(sameUser);
		} else if (("Back".equals(label)) || ("Cancel".equals(label))) {
			if (hasOpenMenu()) {
				closeMenus();
				this.display.repaint();
			} else {
				if (MainCanvas.getOverlay() != null) {
					this.display.setOverlayShown(false);

					// Only Cancel with a live connection tears it down: logout, a 100 ms pause,
					// then reset.
					if ((Yamee.connection.connection != null)
							&& ("Cancel".equals(label))) {
						Yamee.connection.connection.logout();
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ignore) {
						}
						Yamee.connection.connection.reset();
					}

				}

			}

			// Back and Cancel always end by rebuilding the form, whether or not a menu or overlay
			// was closed.
			buildScreen();
			this.display.repaint();
		} else if ("Clear".equals(label)) {
			// Clear is passed on as the clear key only when the selected item is a text input.
			TextItem2 item = getSelectedItem();
			if ((item instanceof TextInputItem))
				item.handleKey(KeyMap.clearKey, 0);
		}
	}

	/**
	 * Menu choices commit the form first; Settings reloads the form at screen index 2 before
	 * showing it, so it sees the options just saved.
	 */
	public void menuItemSelected(PopupMenu menu, SubMenuItem item) {
		boolean sameUser = saveFields();

		if (item.text.equals("Login")) {
			attemptLogin(sameUser);
		} else if (item.text.equals("Help")) {
			this.display.showScreen(8); // HELP
		} else if (item.text.equals("Settings")) {
			((SettingsForm) this.display.screenAt(2)).reloadSettings();
			this.display.showScreen(2); // SETTINGS
		} else if (item.text.equals("About")) {
			this.display.showScreen(5); // ABOUT
		} else if (item.text.equals("Exit")) {
			Yamee.getInstance().exit();
		}
	}

	/**
	 * Compares the ID field with the stored username before overwriting it, so typing the same ID
	 * again returns true.
	 */
	private boolean saveFields() {
		boolean sameUser = false;

		if (this.yahooIdField.getText().equals(Yamee.username)) {
			sameUser = true;
		}

		Yamee.username = this.yahooIdField.getText();
		Yamee.password = this.passwordField.getText();
		Yamee.settings.rememberLogin = this.rememberBox.checked;
		Yamee.settings.autoSignIn = this.autoSignInBox.checked;
		Yamee.settings.signInInvisible = this.invisibleBox.checked;

		return sameUser;
	}

	/**
	 * Synchronized on the screen, so concurrent calls run one at a time. A blank field is checked
	 * before a space anywhere in the ID; neither failure clears the password.
	 */
	private synchronized void attemptLogin(boolean sameUser) {
		if (hasEmptyFields()) {
			showMessage("Please fill the required field", false);
			return;
		}
		if (Yamee.username.indexOf(" ") != -1) {
			showMessage("Spaces are not allowed", false);
			return;
		}

		// A different ID clears the previous user's stored data before settings are saved and the
		// connection starts.
		if (!sameUser) {
			Yamee.clearUserData();
		}

		Yamee.getInstance().saveSettings();
		Yamee.connect();
	}

	/**
	 * Resets the background to the header color before clearing the items.
	 */
	public void release() {
		setBackgroundColor(Theme.headerColor);
		super.clear();
	}
}
