package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Yamee;

/**
 * Screen shown while the login runs. setStatus shows the progress text on the page and in the
 * canvas status panel, whose dots are animated until the login ends and the panel is cleared.
 */
public final class ConnectingScreen extends TitledPage {

	private WrappedTextItem statusItem;

	public ConnectingScreen(String title) {
		super(title);
		setMargin(5);
		addGap(5);
		statusItem = new WrappedTextItem("", width - 7);
		statusItem.alignment = Graphics.HCENTER;
		addItem(statusItem, 0x20);
	}

	public final void setStatus(String text) {
		statusItem.setText(text);
		statusItem.setWidth(width - 7);
		invalidate();
		repaintNeeded = true;
		Yamee.getCanvas().setStatusText(text);
		Yamee.getCanvas().startAnimation(this);
	}
}
