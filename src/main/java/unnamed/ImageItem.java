package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item that shows one image, such as the logo on the login screen. Its size is the image size.
 */
public final class ImageItem extends TextItem2 {
    private Image image;

    public ImageItem(Image img, boolean isSelectable) {
        super(null, img.getWidth(), img.getHeight());
        image = img;
        selectable = isSelectable;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, TextItem2 focusedItem) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
