/*
 * Lists presence states under a line showing the current one, and turns a selection into a status
 * change on the live connection, if any, before returning to the previous screen. The select key
 * is routed through commandAction as the list select command, so keys and soft commands share one
 * path. The two custom entries open a message box instead of changing status here.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.Yamee;

public final class StatusScreen extends TitledPage {
	public StatusScreen() {
		super("Select Status");
		this.pageScroll = true;
		this.leftCommand = MainCanvas.getCommand(9);
		this.rightCommand = MainCanvas.getCommand(2);
		this.commandListener = this;
		buildStatusList();
	}

	public void buildStatusList() {
		clear();

		int contentW = Yamee.getCanvas().getWidth() - 2 - Layout.scrollBarWidth();
		String status = "Available";

		// Without a connection the line reads Available; code 99 shows the custom text, 12 shows
		// Invisible, and any other code is looked up through LoginTask.
		if (Yamee.connection.connection != null) {
			long code = Yamee.connection.connection.status;
			if (code == 99L) {
				status = Yamee.connection.connection.customStatus;
			} else if (code == 12L) {
				status = "Invisible";
			} else {
				status = LoginTask.getStatusText(code);
			}
		}

		// The bracketed version suffix is cut off for display, so a custom text with it appended
		// shows only the part before it; a match at index 0 is kept whole.
		int i = status.indexOf(" [I'm using Yamee ver 1.3]");

		if (i > 0) {
			status = status.substring(0, i);
		}

		WrappedTextItem currentStatusLabel = new WrappedTextItem(
				"Current Status : " + status, contentW);

		// The header line is selectable, so Select on it has to be ignored below.
		currentStatusLabel.selectable = true;
		addItem(currentStatusLabel);
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("Available", UiHelper.loadIcon(5)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("I'm using Yamee ver 1.3", UiHelper.loadIcon(5)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("I'm Mobile", UiHelper.loadIcon(5)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("Busy", UiHelper.loadIcon(6)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("Be right back", UiHelper.loadIcon(6)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("Out to lunch", UiHelper.loadIcon(6)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("Not in office", UiHelper.loadIcon(6)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("On vacation", UiHelper.loadIcon(6)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("Invisible", UiHelper.loadIcon(4)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("<custom>", UiHelper.loadIcon(5)));
		addSpacer(contentW, 2);
		addItem(new ImageCheckItem("<custom busy>", UiHelper.loadIcon(6)));
		addSpacer(contentW, 2);

		this.repaintNeeded = true;
	}

	public void commandAction(Command cmd, Displayable d) {
		try {
			String label = cmd.getLabel();

			if (("Back".equals(label)) || ("Cancel".equals(label))) {
				if (hasOpenMenu()) {
					closeMenus();
					Yamee.getCanvas().repaint();
				} else {
					if (MainCanvas.getOverlay() != null) {
						this.display.setOverlayShown(false);
					} else {
						Yamee.getCanvas().popScreen();
					}

				}

			} else if (("Select".equals(label)) || (cmd == List.SELECT_COMMAND)) {
				String option = getSelectedItem().text;

				if (option.startsWith("Current Status : ")) {
					return;
				}
				if (option.startsWith("Current Status : ")) {
					return;
				}
				// Codes match those read in buildStatusList; entries not matched, including
				// Available, keep code 0.
				long statusCode = 0L;

				if (option.equals("Busy")) {
					statusCode = 2L;
				} else if (option.equals("Be right back")) {
					statusCode = 1L;
				} else if (option.equals("Not in office")) {
					statusCode = 5L;
				} else if (option.equals("Out to lunch")) {
					statusCode = 8L;
				} else if (option.equals("On vacation")) {
					statusCode = 7L;
				} else if (option.equals("Invisible")) {
					statusCode = 12L;
				} else if (option.equals("<custom>")) {
					statusCode = 99L;
				} else if (option.equals("<custom busy>")) {
					statusCode = 99L;
				} else if (option.equals("I'm Mobile")) {
					statusCode = 99L;
				} else if (option.equals("I'm using Yamee ver 1.3")) {
					statusCode = 99L;
				}

				// Code 99 marks entries sent as custom text: the two custom placeholders open
				// message box type 1 or 2 and stay on this screen, while the others send their own
				// label as the custom status.
				if (statusCode == 99L) {
					if (option.equals("<custom>")) {
						new MessageBox("<custom>", 1).show();
					} else if (option.equals("<custom busy>")) {
						new MessageBox("<custom busy>", 2).show();
					} else {
						if (Yamee.connection.connection != null) {
							Yamee.connection.connection.setCustomStatus(option, false);
						}
						Yamee.getCanvas().popScreen();
					}

				} else {
					// Preset codes go to setStatus; without a connection the screen still closes.
					if (Yamee.connection.connection != null) {
						Yamee.connection.connection.setStatus(statusCode);
					}
					Yamee.getCanvas().popScreen();
				}
			}
		} catch (OutOfMemoryError e) {
			UiHelper.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base handling runs first; only a key it leaves unhandled that maps to select becomes a
	 * select command, which is then marked handled.
	 */
	public void handleKey(int keyCode) {
		try {
			super.handleKey(keyCode);
			if (this.keyHandled)
				return;

			if (KeyMap.isSelectKey(this.display, keyCode)) {
				this.commandListener.commandAction(List.SELECT_COMMAND,
						this.display);
				this.keyHandled = true;
			}
		} catch (OutOfMemoryError e) {
			UiHelper.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
