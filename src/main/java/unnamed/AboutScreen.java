/*
 * Shows a static about page: a colored title in the title font and a wrapped credits text, with
 * one right command whose Back or Cancel label closes an open menu first, else the overlay, else
 * the screen itself.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

public final class AboutScreen extends TitledPage {
	public AboutScreen() {
		super("About");
		this.pageScroll = true;
		this.rightCommand = MainCanvas.getCommand(1);
		this.commandListener = this;
		// Text items wrap 7 pixels narrower than the page width.
		int textWidth = this.width - 7;

		WrappedTextItem title = new WrappedTextItem("Yamee ver 1.3", textWidth);
		title.setTextColor(255);
		title.setFont(Fonts.getTitleFont());
		addItem(title, 2);
		addGap(5);

		WrappedTextItem credits = new WrappedTextItem("by Alex Morgan\nalex.morgan@mail.example\nCopyright (c) 2008\n\nThis is freeware application\nVisit www.apps.example/yamee\nor open wap.getjar.com from your mobile browser\n\nThis application uses jYMSG API by Casey Hill (ported into J2ME code) and MD5 by Jamie Stone", textWidth);
		credits.setTextColor(0);
		addItem(credits, 2);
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
			}
		} catch (OutOfMemoryError e) {
			// On memory exhaustion the cache is cleared and the command is dropped, not retried.
			UiHelper.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
