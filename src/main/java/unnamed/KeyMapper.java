package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Device-specific key codes for the soft keys, select, clear and back, and their mapping
 * to game actions.
 */
public final class KeyMapper {
    /**
     * -9999 means the code is unset until initKeyCodes or recordKeyName assigns it.
     */
    public static int backKeyCode   = -9999;
    public static int softLeftKeyCode    = -9999;
    public static int softRightKeyCode   = -9999;
    public static int selectKeyCode  = -9999;
    public static int clearKeyCode     = -9999;
    public static boolean qwertyKeyboard;

    /** Sets defaults from the platform name and reads the QwertyKeyboard app property. */
    public static void initKeyCodes(final MIDlet midlet) {
        // The platform name is matched by lowercase substring; anything without "lg", "moto" or
        // "j2me" gets the defaults.
        final String platform = System.getProperty("microedition.platform").toLowerCase();
        if (platform.indexOf("lg") != -1) {
            selectKeyCode  = -5; softLeftKeyCode   = -202; softRightKeyCode  = -203; clearKeyCode     = -204;
        } else if (platform.indexOf("moto") != -1 || platform.indexOf("j2me") != -1) {
            selectKeyCode  = -20; softLeftKeyCode   = -21; softRightKeyCode  = -22; clearKeyCode     = -8;
        } else {
            selectKeyCode  = -5; softLeftKeyCode   = -6;  softRightKeyCode  = -7;  clearKeyCode     = -8;
        }
        // The property only changes the setting when it is exactly "true" or "false".
        qwertyKeyboard = readBooleanAppProperty(midlet, "QwertyKeyboard", false);
    }

    private static String readAppProperty(final MIDlet midlet, final String name) {
        return midlet.getAppProperty(name);
    }

    /** Returns the property as a boolean, or the given default if it is neither "true" nor "false". */
    private static boolean readBooleanAppProperty(final MIDlet midlet, final String name, boolean defaultValue) {
        final String value = readAppProperty(midlet, name);
        if (value != null) { if ("true".equals(value)) { defaultValue = true; } else if ("false".equals(value)) { defaultValue = false; } }
        return defaultValue;
    }

    public static boolean isSelectKey(final Canvas c, final int key) {
        // A key counts as select if it is the learned code or if the canvas maps it to FIRE.
        return key == selectKeyCode || mapKeyToAction(c, key) == Canvas.FIRE;
    }

    /** Soft keys and digits map to 0, the select key to FIRE, anything else to the canvas game action. */
    public static int mapKeyToAction(final Canvas c, final int key) {
        // Soft keys and digits return 0 before getGameAction, so they never act as directions.
        if (key == softLeftKeyCode || key == softRightKeyCode) return 0;
        if (isDigitKey(key))  return 0;
        if (key == selectKeyCode)  return Canvas.FIRE;
        return c.getGameAction(key);
    }

    public static boolean isDigitKey(final int key) {
        return digitValue(key) != -1;
    }

    /** The digit typed, or -1. */
    private static int digitValue(final int key) {
        // KEY_NUM0..KEY_NUM9 are consecutive codes, so KEY_NUM7 - KEY_NUM0 = 7.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) return key - Canvas.KEY_NUM0;
        return -1;
    }

    /** Learns special key codes from the key name the device reports. */
    public static void recordKeyName(final MainCanvas c, final int key) {
        try {
            // getKeyName throws for invalid codes; the catch below then leaves every code
            // unchanged.
            final String keyName = c.getKeyName(key).toUpperCase();
            if (keyName.toUpperCase().startsWith("SOFT")) {
                if (keyName.equals("SOFT1") || keyName.equals("LEFT SOFTKEY")) softLeftKeyCode   = key;
                // SOFT3 is treated as a right soft key as well.
                if (keyName.equals("SOFT2") || keyName.equals("RIGHT SOFTKEY") || keyName.equals("SOFT3")) softRightKeyCode = key;
                return;
            }
            if (keyName.equals("CLEAR") || keyName.equals("C"))  { clearKeyCode = key; return; }
            if (keyName.equals("BACK") || keyName.equals("END"))    { backKeyCode   = key; return; }
            // Both SELECT and ENTER set the select code, but only ENTER also switches on the full
            // keyboard.
            if (!keyName.equals("ENTER") && !keyName.equals("SELECT")) return;
            selectKeyCode = key;
            // An ENTER key implies a full keyboard.
            if (!keyName.equals("ENTER")) return;
            qwertyKeyboard    = true;
        } catch (final Exception e) { }
    }
}
