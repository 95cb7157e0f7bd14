package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import main.Yamee;

public final class LoginScreen extends BaseScreen implements ChatListener {
	private CheckBox remeberBox;
	private CheckBox autoSignInBox;
	private CheckBox invisibleBox;
	private InputItem yahooIdField;
	private InputItem passwordField;
	private LabelItem errorLabel;
	private LabelItem statusLabel;

	private Command menuCommand;

	public LoginScreen() {
		super("Login");
		this.mode = 4;
		this.display.setListener(this);
		buildScreen();
	}

	public void buildScreen() {
		clearItems();

		Image i = Resources.getImage(1);
		if (i != null) addItem(new ImageItem(i, false), 32);

		addSpacer(this.display.getWidth(), 2);

		int contentWidth = this.display.getWidth() - 5 - Layout.getPadding();
		String yahooIdLabel = "Yahoo ID : ";
		String pwdLabel = "Password : ";

		Font labelFnt = IconSet.getFont();
		int labelWidth = Math.max(TextMeasure.stringWidth(labelFnt,
				yahooIdLabel), TextMeasure.stringWidth(labelFnt, pwdLabel));
		labelWidth = Math.min(labelWidth, contentWidth);

		// wide labels get their fields on a line of their own
		boolean needsSecondLine = labelWidth > this.height * 6 / 10;

		byte fieldLayout = (byte) (needsSecondLine ? 2 : 4);
		int inset = needsSecondLine ? 4 : 8;

		LabelItem userLabel = new LabelItem(TextMeasure.wrap(yahooIdLabel,
				labelFnt, labelWidth + 1, ":"), labelFnt);

		userLabel.width = labelWidth;
		userLabel.valueOffset = inset;
		addItem(userLabel);
		this.yahooIdField = new InputItem(1, needsSecondLine ? contentWidth : contentWidth
				- (labelWidth + 4),
				yahooIdLabel.substring(0, yahooIdLabel.length() - 1),
				this.display, Yamee.getDisplay());
		this.yahooIdField.setListener(false, this);
		this.yahooIdField.setConstraints(0, false);

		if (Yamee.settings.rememberLogin) this.yahooIdField.setText(Yamee.username);
		
		this.yahooIdField.prepare();
		addItem(this.yahooIdField, fieldLayout);

		LabelItem passLabel = new LabelItem(TextMeasure.wrap(pwdLabel,
				labelFnt, labelWidth + 1, ":"), labelFnt);

		passLabel.width = labelWidth;
		passLabel.valueOffset = inset;
		addItem(passLabel);
		this.passwordField = new InputItem(1, needsSecondLine ? contentWidth : contentWidth
				- (labelWidth + 4), pwdLabel
				.substring(0, pwdLabel.length() - 1), this.display,
				Yamee.getDisplay());
		this.passwordField.setListener(false, this);
		this.passwordField.setConstraints(65536, false); // PASSWORD

		if (Yamee.settings.rememberLogin)
			this.passwordField.setText(Yamee.password);
		
		this.passwordField.prepare();
		addItem(this.passwordField, fieldLayout);

		addSpacer(this.display.getWidth(), 5);

		this.display.setListener(this);

		int checkBoxWidth = this.display.getWidth() - Layout.getPadding() - 10;

		this.remeberBox = new CheckBox("Remember", 0);
		this.remeberBox.setWidth(checkBoxWidth);
		this.remeberBox.checked = Yamee.settings.rememberLogin;
		addItem(this.remeberBox);
		
		this.autoSignInBox = new CheckBox("Sign in automatically", 0);
		this.autoSignInBox.setWidth(checkBoxWidth);
		this.autoSignInBox.checked = Yamee.settings.autoSignIn;
		addItem(this.autoSignInBox);
		
		this.invisibleBox = new CheckBox("Sign in as invisible", 0);
		this.invisibleBox.setWidth(checkBoxWidth);
		this.invisibleBox.checked = Yamee.settings.signInInvisible;
		addItem(this.invisibleBox);

		addSpacer(this.display.getWidth(), 5);

		this.statusLabel = new LabelItem("");
		this.statusLabel.width = (getContentWidth() - 10);
		this.statusLabel.setWidth(getContentWidth() - 10);
		addItem(this.statusLabel);

		buildMenu();
	}

	private void buildMenu() {
		Vector menuItems = new Vector();

		if (Yamee.settings.hideLoginMenuItem) {
			this.menuCommand = AlertManager.getCommand(5);
		} else {

			menuItems.addElement(new MenuItem("Login"));
			this.menuCommand = AlertManager.getCommand(10);
		}

		menuItems.addElement(new MenuItem("Settings"));

		menuItems.addElement(new MenuItem("Help"));
		menuItems.addElement(new MenuItem("About"));
		menuItems.addElement(new MenuItem("Exit"));
		addItem(new Menu("Menu", menuItems, this));

		this.rightCommand = this.menuCommand;
	}

	private boolean hasEmptyFields() {
		return (Resources.isEmpty(this.yahooIdField.getText()))
				|| (Resources.isEmpty(this.passwordField.getText()));
	}

	private void showMessage(String message, boolean clearPassword) {
		if (clearPassword) {
			Yamee.password = "";
		}

		HistoryStore.record("sq_Login");
		buildScreen();
		this.statusLabel.visible = false;

		this.errorLabel = new LabelItem(message, getContentWidth() - 5);

		this.errorLabel.bold = false;

		addItem(this.errorLabel);

		setFocus(Resources.isEmpty(this.yahooIdField.getText()) ? this.yahooIdField
				: this.passwordField);

		this.display.showScreen(0);
		relayout();
		this.display.repaint();
	}

	public void commandAction(Command cmd, Displayable d) {
		boolean sameUser = saveFields();
		String label = cmd.getLabel();

		if ("Login".equals(label)) {
			attemptLogin(sameUser);
		} else if (("Back".equals(label)) || ("Cancel".equals(label))) {
			if (hasPrevious()) {
				goBack();
				this.display.repaint();
			} else {
				if (AlertManager.getSession() != null) {
					this.display.setBusy(false);

					if ((Yamee.client.session != null)
							&& ("Cancel".equals(label))) {
						Yamee.client.session.logout();
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ignore) {
						}
						Yamee.client.session.reset();
					}

				}

			}

			buildScreen();
			this.display.repaint();
		} else if ("Clear".equals(label)) {
			ListItem item = getCurrentItem();
			if ((item instanceof InputItem))
				item.handleKey(KeyMap.CLEAR, 0);
		}
	}

	public void onMenuSelect(Menu menu, MenuItem item) {
		boolean sameUser = saveFields();

		if (item.label.equals("Login")) {
			attemptLogin(sameUser);
		} else if (item.label.equals("Help")) {
			this.display.showScreen(8); // HELP
		} else if (item.label.equals("Settings")) {
			((SettingsScreen) this.display.getScreen(2)).showScreen(0);
			this.display.showScreen(2); // SETTINGS
		} else if (item.label.equals("About")) {
			this.display.showScreen(5); // ABOUT
		} else if (item.label.equals("Exit")) {
			Yamee.getInstance().exit();
		}
	}

	private boolean saveFields() {
		boolean sameUser = false;

		if (this.yahooIdField.getText().equals(Yamee.username)) {
			sameUser = true;
		}

		Yamee.username = this.yahooIdField.getText();
		Yamee.password = this.passwordField.getText();
		Yamee.settings.rememberLogin = this.remeberBox.checked;
		Yamee.settings.autoSignIn = this.autoSignInBox.checked;
		Yamee.settings.signInInvisible = this.invisibleBox.checked;

		return sameUser;
	}

	private synchronized void attemptLogin(boolean sameUser) {
		if (hasEmptyFields()) {
			showMessage("Please fill the required field", false);
			return;
		}
		if (Yamee.username.indexOf(" ") != -1) {
			showMessage("Spaces are not allowed", false);
			return;
		}

		if (!sameUser) {
			Yamee.clearUserData();
		}

		Yamee.getInstance().saveSettings();
		Yamee.connect();
	}

	public void release() {
		applyTheme(Theme.DEFAULT);
		super.release();
	}
}
