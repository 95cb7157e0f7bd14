package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts every screen draws with. init picks the small or the medium size (the "Font Size"
 * setting) and builds them again, so a restarted canvas picks up the new size.
 */
public final class Fonts {
    private static Font textFont;
    private static Font titleFont;
    private static Font menuFont;
    private static Font smallFont;
    private static Font defaultFont;
    private static Font highlightFont;

    /**
     * small is the settings' size entry 0 ("Small"); otherwise the fonts are medium. The small font
     * stays small either way.
     */
    public static void init(boolean small) {
        int size = small ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        highlightFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
    }

    /** Body text: list items and chat lines. */
    public static Font getTextFont() {
        return textFont;
    }

    /** The title bar and the soft key labels under a titled page. */
    public static Font getTitleFont() {
        return titleFont;
    }

    /** Menus and the soft key bar; it sets the row height. */
    public static Font getMenuFont() {
        return menuFont;
    }

    /** Small text, always the small size. */
    public static Font getSmallFont() {
        return smallFont;
    }

    /** Labels, popups, drop-downs and input fields. */
    public static Font getDefault() {
        return defaultFont;
    }

    /** Highlighted text, such as the buzz in a chat line. */
    public static Font getHighlightFont() {
        return highlightFont;
    }
}
