/*
 * Holds process-wide key codes for the soft keys, fire, clear and back, plus a QWERTY flag. Each
 * code starts at -9999 until init or mapKeyName assigns it. init chooses codes by matching
 * substrings of the microedition.platform property and reads the QwertyKeyboard app property.
 * mapKeyName can later overwrite codes based on the name a canvas reports for a key. toGameAction
 * and isSelectKey check these codes before falling back to the canvas mapping, so they depend on
 * init having run.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class KeyMap {
	public static int backKey, softKey1, softKey2, fireKey, clearKey;

	public static boolean qwertyKeyboard;

	static {
		backKey = -9999;
		softKey1 = -9999;
		softKey2 = -9999;
		fireKey = -9999;
		clearKey = -9999;
	}

	public static void init(MIDlet midlet) {
		// Matching is by lowercase substring and "lg" is tested first; backKey is not set anywhere
		// in this method.
		String platform = System.getProperty("microedition.platform");
		platform = platform.toLowerCase();
		if (platform.indexOf("lg") != -1) {
			fireKey = -5;
			softKey1 = -202;
			softKey2 = -203;
			clearKey = -204;
		} else if (platform.indexOf("moto") != -1 || platform.indexOf("j2me") != -1) {
			fireKey = -20;
			softKey1 = -21;
			softKey2 = -22;
			clearKey = -8;
		} else {
			fireKey = -5;
			softKey1 = -6;
			softKey2 = -7;
			clearKey = -8;
		}
		// The flag stays false unless the property is exactly "true".
		qwertyKeyboard = getBoolAppProperty(midlet, "QwertyKeyboard", false);
	}

	private static String getAppProperty(MIDlet midlet, String key) {
		return midlet.getAppProperty(key);
	}

	private static boolean getBoolAppProperty(MIDlet midlet, String key,
			boolean defaultVal) {
		String value;
		// Comparison is case-sensitive, so a value such as "TRUE" leaves defaultVal unchanged.
		if ((value = getAppProperty(midlet, key)) != null) {
			if ("true".equals(value)) {
				defaultVal = true;
			} else if ("false".equals(value)) {
				defaultVal = false;
			}
		}
		return defaultVal;
	}

	public static boolean isSelectKey(Canvas c, int keyCode) {
		return keyCode == fireKey || toGameAction(c, keyCode) == Canvas.FIRE;
	}

	/**
	 * Soft keys and digit keys yield 0 before the canvas is asked, and fireKey maps to FIRE
	 * whatever the canvas reports.
	 */
	public static int toGameAction(Canvas c, int keyCode) {
		if (keyCode == softKey1 || keyCode == softKey2) {
			return 0;
		}
		if (isDigitKey(keyCode)) {
			return 0;
		}
		if (keyCode == fireKey) {
			return Canvas.FIRE;
		}
		return c.getGameAction(keyCode);
	}

	public static boolean isDigitKey(int keyCode) {
		return (digitValue(keyCode) != -1);
	}

	private static int digitValue(int keyCode) {
		// Digits are recognised by character code, e.g. 55 ('7') gives 7.
		if (keyCode >= '0' && keyCode <= '9') {
			return keyCode - '0';
		}
		return -1;
	}

	public static void mapKeyName(MainCanvas canvas, int keyCode) {
		final String keyName;

		// Any exception from getKeyName leaves every mapping unchanged.
		try {
			keyName = canvas
					.getKeyName(keyCode).toUpperCase();
		} catch (Exception e) {
			return;
		}

		// Only the first matching branch applies, and "SOFT3" counts as the second soft key.
		if (keyName.toUpperCase().startsWith("SOFT")) {
			if (keyName.equals("SOFT1") || keyName.equals("LEFT SOFTKEY")) {
				softKey1 = keyCode;
			}
			if ((keyName.equals("SOFT2")) || (keyName.equals("RIGHT SOFTKEY"))
					|| (keyName.equals("SOFT3"))) {
				softKey2 = keyCode;
			}
		} else if ((keyName.equals("CLEAR")) || (keyName.equals("C"))) {
			clearKey = keyCode;
		} else if ((keyName.equals("BACK")) || (keyName.equals("END"))) {
			backKey = keyCode;
		} else if ((keyName.equals("ENTER")) || (keyName.equals("SELECT"))) {
			fireKey = keyCode;
			// Only ENTER sets the QWERTY flag; SELECT sets fireKey alone.
			if (keyName.equals("ENTER")) {
				qwertyKeyboard = true;
			}
		}
	}

}
