package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.Yamee;

public final class StatusScreen extends BaseScreen {
	public StatusScreen() {
		super("Select Status");
		this.hasTitle = true;
		this.leftCommand = AlertManager.getCommand(9);
		this.rightCommand = AlertManager.getCommand(2);
		this.commandListener = this;
		buildStatusList();
	}

	public void buildStatusList() {
		clearItems();

		int contentW = Yamee.getCanvas().getWidth() - 2 - Layout.getPadding();
		String status = "Available";

		if (Yamee.client.session != null) {
			long code = Yamee.client.session.status;
			if (code == 99L) {
				status = Yamee.client.session.customMessage;
			} else if (code == 12L) {
				status = "Invisible";
			} else {
				status = StatusUtils.getName(code);
			}
		}

		int i = status.indexOf(" [I'm using Yamee ver 1.3]");

		if (i > 0) {
			status = status.substring(0, i);
		}

		LabelItem currentStatusLabel = new LabelItem(
				"Current Status : " + status, contentW);

		currentStatusLabel.bold = true;
		addItem(currentStatusLabel);
		addSpacer(contentW, 2);
		addItem(new CheckItem("Available", Resources.getImage(5)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("I'm using Yamee ver 1.3", Resources.getImage(5)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("I'm Mobile", Resources.getImage(5)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("Busy", Resources.getImage(6)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("Be right back", Resources.getImage(6)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("Out to lunch", Resources.getImage(6)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("Not in office", Resources.getImage(6)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("On vacation", Resources.getImage(6)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("Invisible", Resources.getImage(4)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("<custom>", Resources.getImage(5)));
		addSpacer(contentW, 2);
		addItem(new CheckItem("<custom busy>", Resources.getImage(6)));
		addSpacer(contentW, 2);

		this.dirty = true;
	}

	public void commandAction(Command cmd, Displayable d) {
		try {
			String label = cmd.getLabel();

			if (("Back".equals(label)) || ("Cancel".equals(label))) {
				if (hasPrevious()) {
					goBack();
					Yamee.getCanvas().repaint();
				} else {
					if (AlertManager.getSession() != null) {
						this.display.setBusy(false);
					} else {
						Yamee.getCanvas().showMainScreen();
					}

				}

			} else if (("Select".equals(label)) || (cmd == List.SELECT_COMMAND)) {
				String option = getCurrentItem().label;

				if (option.startsWith("Current Status : ")) {
					return;
				}
				if (option.startsWith("Current Status : ")) {
					return;
				}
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

				if (statusCode == 99L) {
					if (option.equals("<custom>")) {
						new RecipientDialog("<custom>", 1).show();
					} else if (option.equals("<custom busy>")) {
						new RecipientDialog("<custom busy>", 2).show();
					} else {
						if (Yamee.client.session != null) {
							Yamee.client.session.setCustomStatus(option, false);
						}
						Yamee.getCanvas().showMainScreen();
					}

				} else {
					if (Yamee.client.session != null) {
						Yamee.client.session.setStatus(statusCode);
					}
					Yamee.getCanvas().showMainScreen();
				}
			}
		} catch (OutOfMemoryError e) {
			Resources.handleOutOfMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void keyPressed(int keyCode) {
		try {
			super.keyPressed(keyCode);
			if (this.selectHandled)
				return;

			if (KeyMap.matches(this.display, keyCode)) {
				this.commandListener.commandAction(List.SELECT_COMMAND,
						this.display);
				this.selectHandled = true;
			}
		} catch (OutOfMemoryError e) {
			Resources.handleOutOfMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
