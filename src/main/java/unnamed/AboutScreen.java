package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

public final class AboutScreen extends BaseScreen {
	public AboutScreen() {
		super("About");
		this.hasTitle = true;
		this.rightCommand = AlertManager.getCommand(1);
		this.commandListener = this;
		int textWidth = this.height - 7;

		LabelItem title = new LabelItem("Yamee ver 1.3", textWidth);
		title.setStyle(255);
		title.setFont(IconSet.getTitleFont());
		addItem(title, 2);
		setGap(5);

		LabelItem lb = new LabelItem("by Alex Morgan\nalex.morgan@mail.example\nCopyright (c) 2008\n\nThis is freeware application\nVisit www.apps.example/yamee\nor open wap.getjar.com from your mobile browser\n\nThis application uses jYMSG API by Casey Hill (ported into J2ME code) and MD5 by Jamie Stone", textWidth);
		lb.setStyle(0);
		addItem(lb, 2);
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
			}
		} catch (OutOfMemoryError e) {
			Resources.handleOutOfMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
