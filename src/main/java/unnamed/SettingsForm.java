package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

/**
 * Settings screen. Each control is stored in the settings field named beside it, and
 * reloadSettings must use the same pairing.
 */
public final class SettingsForm extends TitledPage implements CommandListener {

	private DropDown fontSizeDropDown;

	public void commandAction(Command c, Displayable d) {
		if ("OK".equals(c.getLabel())) {
			Yamee.settings.rememberLogin = rememberItem.checked;
			Yamee.settings.autoSignIn = autoSignInItem.checked;
			Yamee.settings.signInInvisible = invisibleItem.checked;

			Yamee.settings.vibrate = vibrateItem.checked;
			Yamee.settings.playSound = playSoundItem.checked;
			Yamee.settings.flashBacklight = flashItem.checked;

			// Font size entry 0 is stored as smallFont true. The theme index is stored in
			// themeIndex and passed to Theme.applyTheme.
			Yamee.settings.smallFont = fontSizeDropDown.selected == 0;
			Yamee.settings.themeIndex = (byte) themeDropDown.selected;

			// Settings are saved and the theme applied before restartCanvas, so the rebuilt canvas
			// picks up the new colours. setBackgroundColor runs again on the screen current after the
			// restart.
			new SettingsStorage()
					.saveSettings(Yamee.settings);

			Theme.applyTheme(Yamee.settings.themeIndex);
			Yamee.getCanvas().currentScreen().setBackgroundColor(Theme.headerColor);
			Yamee.restartCanvas();
			Yamee.getCanvas().currentScreen().setBackgroundColor(Theme.headerColor);
			Yamee.getCanvas().showScreen(1);
		} else {
			Yamee.getCanvas().popScreen();
		}

	}
	private int textColor = 0;

	public SettingsForm() {
		super("Setting");
		leftCommand = MainCanvas.getCommand(Command.OK);
		rightCommand = MainCanvas.getCommand(Command.BACK);
		setMargin(5);
		sectionSpacing = 5;
		final int w = Yamee.getCanvas().getWidth() - Layout.scrollBarWidth() - 5;

		WrappedTextItem loginSettings = new WrappedTextItem("Login Settings", w);
		addItem(loginSettings);

		rememberItem = new CheckItem("Remember", textColor);
		rememberItem.setWrapWidth(w);
		rememberItem.checked = Yamee.settings.rememberLogin;
		addItem(rememberItem);

		autoSignInItem = new CheckItem("Sign in automatically", textColor);
		autoSignInItem.setWrapWidth(w);
		autoSignInItem.checked = Yamee.settings.autoSignIn;
		addItem(autoSignInItem);

		invisibleItem = new CheckItem("Sign in as invisible", 0);
		invisibleItem.setWrapWidth(w);
		invisibleItem.checked = Yamee.settings.signInInvisible;
		addItem(invisibleItem);

		// addGap(5) adds the gap between setting groups.
		addGap(5);
		WrappedTextItem msgSettings = new WrappedTextItem("When receive message", w);
		addItem(msgSettings);

		vibrateItem = new CheckItem("Vibrate", 0);
		vibrateItem.setWrapWidth(w);
		vibrateItem.checked = Yamee.settings.vibrate;
		addItem(vibrateItem);

		playSoundItem = new CheckItem("Play Sound", 0);
		playSoundItem.setWrapWidth(w);
		playSoundItem.checked = Yamee.settings.playSound;
		addItem(playSoundItem);

		flashItem = new CheckItem("Flash Backlight", 0);
		flashItem.setWrapWidth(w);
		flashItem.checked = Yamee.settings.flashBacklight;
		addItem(flashItem);

		addGap(5);
		WrappedTextItem fontSizeSettings = new WrappedTextItem("Font Size", w);
		addItem(fontSizeSettings);

		fontSizeDropDown = new DropDown(w, SkinOptions.sizeNames, display, this);
		addItem(fontSizeDropDown);
		addGap(5);

		WrappedTextItem themeSettings = new WrappedTextItem("Theme", w);
		addItem(themeSettings);

		themeDropDown = new DropDown(w, SkinOptions.skinNames, display, this);
		addItem(themeDropDown);

		addGap(5);
	}

	/**
	 * Reloads from storage, so unsaved changes on the form are discarded. Both drop-downs are
	 * collapsed.
	 */
	public void reloadSettings() {
		Yamee.settings = SettingsStorage.loadSettings();
		// remember my last login
		rememberItem.checked = Yamee.settings.rememberLogin;
		// always sign in automatically
		autoSignInItem.checked = Yamee.settings.autoSignIn;
		// sign in as invisible
		invisibleItem.checked = Yamee.settings.signInInvisible;
		// vibrate
		vibrateItem.checked = Yamee.settings.vibrate;
		// play sound
		playSoundItem.checked = Yamee.settings.playSound;
		// flash backlight
		flashItem.checked = Yamee.settings.flashBacklight;
		// font size
		fontSizeDropDown.selected = Yamee.settings.smallFont ? 0 : 1;
		themeDropDown.selected = Yamee.settings.themeIndex;
		fontSizeDropDown.expanded = false;
		fontSizeDropDown.refresh();
		themeDropDown.expanded = false;
		themeDropDown.refresh();
	}
	private CheckItem rememberItem;
	private CheckItem autoSignInItem;
	private CheckItem invisibleItem;
	private CheckItem vibrateItem;
	private CheckItem playSoundItem;
	private CheckItem flashItem;
	private DropDown themeDropDown;

	public void handleKey(int key) {
		try {
			super.handleKey(key);
			// The select key on a check item toggles it through dispatchChange when the base
			// handler did not consume the key.
			if (!keyHandled && KeyMap.isSelectKey(display, key)) {
				keyHandled = true;
				TextItem2 item = getSelectedItem();
				if ((item != null) && (item instanceof Checkable)) {
					item.dispatchChange(item);
				}
			}
		} catch (OutOfMemoryError ex) {
			UiHelper.clearCache();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
