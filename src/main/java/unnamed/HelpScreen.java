/*
 * Shows a scrollable page of key-shortcut help and handles its Back or Cancel command. Each press
 * removes one layer: an open menu first, then a shown overlay, and only then the screen itself.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

public final class HelpScreen extends TitledPage {

	public HelpScreen() {
		super("Help");
		pageScroll = true;
		rightCommand = MainCanvas.getCommand(1);
		commandListener = this;
		addGap(5);
		WrappedTextItem helpText = new WrappedTextItem(
				"Press left key to close group and right key to open group or "
						+ "or press select key in the group\n\nYou can send message to group or several selected contacts"
						+ "\nPress pound key (#) to show or hide the mark\n\n"
						+ "Press '0' key to show or hide offline contact\n\nTo go to Chat View, select 'More' and select the existing Chat View"
						+ "\nPress left or right key to scroll between chatview "
						+ "or you can press star key (*) as shortcut\n", width - 7);
		helpText.setTextColor(0x000000);
		addItem(helpText, 2);
	}

	public final void commandAction(Command command, Displayable d) {
		try {
			String label = command.getLabel();
			// Labels other than Back or Cancel are ignored.
			if ("Back".equals(label) || "Cancel".equals(label)) {
				if (hasOpenMenu()) {
					closeMenus();
					Yamee.getCanvas().repaint();
				} else if (MainCanvas.getOverlay() != null) {
					Yamee.getCanvas().setOverlayShown(false);
				} else {
					Yamee.getCanvas().popScreen();
				}
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory here is answered by clearing the shared UI cache instead of
			// letting the error escape.
			UiHelper.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds nothing of its own; all key handling is inherited.
	 */
	public final void handleKey(int key) {
		super.handleKey(key);
	}
}
