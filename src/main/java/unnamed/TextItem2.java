/*
 * A text item that measures its string in a font to size itself, and forwards dispatchChange to
 * every Checkable in its listener vector. Constructors that take text measure it at once. The
 * sized constructor keeps the given width and height, leaves text null and is not selectable.
 * Painting and key handling are empty hooks, and paintInBounds passes a ClipRect's fields on to
 * paintItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple text label component with configurable font.
 */
public class TextItem2 implements Checkable {

    /**
     * After layout, width and height hold the item's size.
     */
    public String text;
    public boolean wrapEnabled;
    public boolean selectable;
    public int width;
    public int height;
    public Font font;

    private Vector listeners;

    public TextItem2(TitledPage page) {
        width = -1;
        height = -1;
        wrapEnabled = true;
        selectable = true;
        listeners = new Vector();
        layout("", Fonts.getTextFont());
    }

    public TextItem2(String text) {
        width = -1;
        height = -1;
        wrapEnabled = true;
        selectable = true;
        listeners = new Vector();
        layout(text, Fonts.getTextFont());
    }
    
    public TextItem2(String text, Font f) {
        wrapEnabled = true;
        selectable = true;
        listeners = new Vector();
        layout(text, f);
    }

    /**
     * text is not set here and stays null until setText is called.
     */
    public TextItem2(TitledPage page, int width, int height) {
        wrapEnabled = true;
        listeners = new Vector();
        this.width = width;
        this.height = height;
        selectable = false;
        font = Fonts.getTextFont();
    }

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Null text becomes the empty string. The size is the text width plus 4 and the font height
     * plus 2; for example, 50 px of text in a 14 px font gives 54 by 16.
     */
    private void layout(String t, Font f) {
        text = t != null? t : "";
        font = f;
        width = TextUtil.stringWidth(f, text) + 4;
        height = f.getHeight() + 2;
    }

    /** settext. */
    public void setText(String t) {
        // Re-measures with the current font; setFont alone does not change the stored size.
        layout(t, font);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void notifyListeners(TextItem2 item) {
        for( int k = 0 ; k < listeners.size() ; k++ ) {
            ((Checkable)listeners.elementAt(k)).dispatchChange(item);
        }
    }

    public final void dispatchChange(TextItem2 item) {
        notifyListeners(item);
    }


    
    public void paintItem( final Graphics graphics, final int clipX, final int clipY,
                                      final int clipWidth, final int clipHeight,
                                      final TextItem2 item ) {

    }

    /** paint in bounds. */
    public final void paintInBounds(Graphics g, ClipRect cr, TextItem2 focusedItem) {
        this.paintItem(g, cr.clipX, cr.clipY, cr.clipWidth, cr.clipHeight, focusedItem );
    }


    /**
     * Returns false for every key.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public boolean isSelectable() {
        return selectable;
    }

}
