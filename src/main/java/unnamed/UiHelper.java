/*
 * Static drawing and resource helpers for the UI: blank and letter tests, colour splitting and
 * 12-bit to 24-bit conversion, a vertical gradient bar, row height and time formatting. It also
 * keeps an eight-slot icon cache that loadIcon fills lazily and clearCache empties after memory
 * runs out.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.Yamee;

public final class UiHelper {

	public static boolean isBlank(String str) {
		return ((str == null) || (str.trim().length() == 0));
	}

	/**
	 * Expects 0xRRGGBB. Example: 0x336699 gives 51, 102, 153.
	 */
	public static void splitRgb(int color, int[] rgb) {
		final int red = color >> 16;
		final int green = (color & 0x00ff00) >> 8;
		final int blue = color & 0x0000ff;
		rgb[0] = red;
		rgb[1] = green;
		rgb[2] = blue;
	}

	public static void drawGradientBar(Graphics g, final int color1, final int color2, final int x,
			final int y, final int width, final int height) {
		final int[] rgb1 = new int[3];
		splitRgb(color1, rgb1);
		final int[] rgb2 = new int[3];
		splitRgb(color2, rgb2);
		final int[] tempRgb = new int[3];
		// Rows are drawn from the bottom up as color2 + (color1-color2)*i/height. Example: height
		// 10, red going from 100 to 200 gives 100 at the bottom and 180 at i=8; the top row is
		// then drawn in color1.
		for (int i = 0; i < (height - 1); i++) {
			for (int j = 0; j < 3; j++) {
				tempRgb[j] = (((rgb1[j] - rgb2[j]) * i) / height) + rgb2[j];
			}
			g.setColor(tempRgb[0], tempRgb[1], tempRgb[2]);
			final int lineY = (y + height - i) - 1;

			g.drawLine(x, lineY, (x + width), lineY);
		}
		g.setColor(color1);
		g.drawLine(x, y, (x + width), y);
	}

	private static Image[] imageCache = new Image[8];

	/**
	 * The smiley sheet "/ss.png", loaded once by its first user and kept here.
	 */
	public static Image smileySheet = null;

	/**
	 * Icons reload on their next use, and the canvas trims its screens.
	 */
	public static void clearCache() {
		imageCache = null;
		imageCache = new Image[8];

		Yamee.getCanvas().trimScreens();

	}

	public static boolean isLetter(int c) {
		return Character.isLowerCase((char) c) || Character.isUpperCase((char) c);
	}

	public static int getRowHeight(Font font) {
		int height = font.getHeight();
		// Example: a 14 px font gives (18*2)/3 = 12.
		return ((height + 4) * 2) / 3;
	}

	public static Image loadIcon(int id) {
		String iconFile = null;
		switch (id) {
		case 1:
			iconFile = "logo.gif";
			break;
		case 2:
		case 3:
			iconFile = "arrow.gif";
			break;
		case 4:
			iconFile = "offline.gif";
			break;
		case 5:
			iconFile = "online.gif";
			break;
		case 6:
			iconFile = "busy.gif";
			break;
		case 7:
			iconFile = "idle.gif";
			break;
		default:
			break;
		}

		// Ids 1 to 7 have files; any other id returns null. A failed load stays null and is tried
		// again on the next call.
		if ((id >= 0) && (id < imageCache.length) && (iconFile != null)) {
			if (imageCache[id] == null) {
				try {
					if (id == 3) {
						// icon 3 is the arrow image transformed
						Image base = Image.createImage("/" + iconFile);
						imageCache[id] = Image.createImage(base, 0, 0, base.getWidth(),
								base.getHeight(), Sprite.TRANS_MIRROR_ROT270);
					} else {

						imageCache[id] = Image.createImage("/" + iconFile);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return imageCache[id];
		}
		return null;
	}

	public static final int rgb4ToRgb8(int rgb4) {
		int red = (rgb4 >> 8) & 0x0f;
		int green = (rgb4 >> 4) & 0x0f;
		int blue = rgb4 & 0x0f;

		// Multiplying a nibble by 17 spreads 0-15 over 0-255. Example: 0x4A7 becomes 0x44AA77.
		red *= 17;
		green *= 17;
		blue *= 17;

		return (red << 16) | (green << 8) | blue;
	}

	/**
	 * Local time of day as HH:MM, for the message time stamp. Example: 9:05 gives "09:05".
	 */
	public static String formatTime(long ms) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ms));
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
	}

	private UiHelper() {
	}

}
