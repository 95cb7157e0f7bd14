package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.DOWN;
import static unnamed.MidletHarness.FIRE;
import static unnamed.MidletHarness.SOFT1;
import static unnamed.MidletHarness.SOFT2;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import main.Yamee;

/** Settings, About, Help and Exit from the login screen's Menu, and the rules they rest on. */
public class SettingsTest {
	private MidletHarness app;

	@After
	public void stop() throws Exception {
		if (app != null) app.stop();
	}

	private TextItem2 item(String text) {
		TitledPage s = app.screen();
		for (int i = 0; i < s.itemCount(); i++) {
			if (text.equals(s.getItem(i).text)) return s.getItem(i);
		}
		throw new AssertionError("no item " + text + " on " + s);
	}

	private boolean checked(String text) {
		return ((TextItem) item(text)).checked;
	}

	/** The form's two drop-downs: font size, then theme. */
	private DropDown dropDown(int n) {
		TitledPage s = app.screen();
		for (int i = 0; i < s.itemCount(); i++) {
			if (s.getItem(i) instanceof DropDown && n-- == 0) return (DropDown) s.getItem(i);
		}
		throw new AssertionError("no drop-down on " + s);
	}

	/** Moves the selection down to the item with this text, as a person would. */
	private void moveTo(TextItem2 item) {
		for (int guard = 0; app.screen().getSelectedItem() != item; guard++) {
			if (guard > 30) throw new AssertionError("cannot reach " + item.text);
			app.key(DOWN);
		}
	}

	/** The title bar's top line, drawn in Theme.buttonColor. */
	private int titleLine() {
		return app.paint().getRGB(1, Fonts.getTextFont().getHeight() + 2) & 0xffffff;
	}

	@Test
	public void settingsAreSavedAppliedAndComeBackAfterARestart() throws Exception {
		app = new MidletHarness(0).start();
		assertEquals(15594234, titleLine()); // theme 0 (Default Skins)
		app.menu(SOFT1, "Settings");
		assertTrue(app.screen() instanceof SettingsForm);
		TextItem2 invisible = item("Sign in as invisible"), vibrate = item("Vibrate");
		moveTo(invisible);
		app.key(FIRE);
		moveTo(vibrate);
		app.key(FIRE);
		assertTrue(checked("Sign in as invisible") && !checked("Vibrate"));
		DropDown size = dropDown(0), theme = dropDown(1);
		moveTo(size);
		app.key(FIRE);
		assertTrue(size.expanded);
		app.key(DOWN);
		app.key(FIRE);
		moveTo(theme);
		app.key(FIRE);
		app.key(DOWN);
		app.key(DOWN);
		app.key(MidletHarness.UP);
		app.key(FIRE);
		assertEquals("Medium", size.getSelected());
		assertEquals("Blue Skins", theme.getSelected());
		app.key(SOFT1); // OK

		// stored, applied, the screens rebuilt in the new colours and the medium font
		Theme stored = SettingsStorage.loadSettings();
		assertTrue(stored.signInInvisible && !stored.vibrate && !stored.smallFont && stored.themeIndex == 1);
		assertEquals(11718655, titleLine()); // theme 1's buttonColor
		assertEquals(javax.microedition.lcdui.Font.SIZE_MEDIUM, Fonts.getTextFont().getSize());
		app.snapshot("target/settings-blue.png");

		// the next start on the same RMS loads them
		app.stop();
		Theme.applyTheme(0);
		Fonts.init(true);
		app.start();
		assertTrue(app.screen() instanceof LoginScreen);
		assertEquals(11718655, titleLine());
		assertEquals(javax.microedition.lcdui.Font.SIZE_MEDIUM, Fonts.getTextFont().getSize());
		app.menu(SOFT1, "Settings");
		assertTrue(checked("Sign in as invisible") && !checked("Vibrate"));
		assertEquals("Medium", dropDown(0).getSelected());
		assertEquals("Blue Skins", dropDown(1).getSelected());

		// Cancel leaves the stored values
		moveTo(item("Sign in as invisible"));
		app.key(FIRE);
		app.key(SOFT2);
		assertTrue(app.screen() instanceof LoginScreen);
		assertTrue(SettingsStorage.loadSettings().signInInvisible);
		app.menu(SOFT1, "Settings");
		assertTrue(checked("Sign in as invisible"));
	}

	/** What a person sees of the page (title, content, soft keys). */
	private int[] pixels() {
		BufferedImage img = app.paint();
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	public void aboutAndHelpShowTheirTextScrollAndGoBack() throws Exception {
		app = new MidletHarness(0).start();
		String[][] pages = { { "About", "Yamee ver 1.3" }, { "Help", "Press left key" } };
		for (String[] page : pages) {
			app.menu(SOFT1, page[0]);
			TitledPage shown = app.screen();
			assertEquals(page[0], shown.title);
			assertTrue(shown.getItem(shown.itemCount() - 1).text.startsWith(page[0].equals("About") ? "by Alex" : "Press left key"));
			int[] top = pixels();
			app.key(DOWN);
			// About's text, wrapped at the page width, fits the screen; Help's is longer
			assertEquals(page[0] + " scrolls", page[0].equals("Help"), !Arrays.equals(top, pixels()));
			app.key(SOFT2);
			assertTrue(app.screen() instanceof LoginScreen);
		}
	}

	/** A tap on an entry of a submenu (a menu with no command listener) picks it, as select does. */
	@Test
	public void aTappedMenuEntryIsPicked() throws Exception {
		app = new MidletHarness(0).start();
		java.util.List<String> picked = new java.util.ArrayList<>();
		java.util.Vector<TextItem2> entries = new java.util.Vector<>(Arrays.asList(new SubMenuItem("Settings"), new SubMenuItem("About")));
		PopupMenu menu = new PopupMenu("Menu", entries, 200, 200, (m, e) -> picked.add(e.text), true, Yamee.getCanvas());
		menu.enabled = true;
		menu.handlePointer(5, 2);
		assertEquals(Arrays.asList("Settings"), picked);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		app = new MidletHarness(0).start();
		Yamee yamee = Yamee.getInstance();
		app.key(SOFT1);
		PopupMenu menu = app.screen().leftMenu;
		while (!"Exit".equals(menu.getSelectedItem().text)) app.key(DOWN);
		app.display().keyPressed(FIRE);
		MidletHarness.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != yamee);
		app = null;
	}

	@Test
	public void aSettingsRecordReadsBackAndAnUnreadableOneDropsTheStore() throws Exception {
		app = new MidletHarness(0).start();
		Theme s = new Theme();
		s.rememberLogin = s.autoSignIn = s.signInInvisible = true;
		s.smallFont = s.vibrate = s.playSound = s.flashBacklight = false;
		s.themeIndex = 3;
		new SettingsStorage().saveSettings(s);
		new SettingsStorage().saveSettings(s); // overwrites: still one record
		RecordStore rs = RecordStore.openRecordStore("db_set", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		Theme back = SettingsStorage.loadSettings();
		for (Field f : Theme.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) assertEquals(f.getName(), f.get(s), f.get(back));
		}

		// a short record: what was read stays, the rest are defaults, the store is gone
		SettingsStorage.deleteStore("db_set");
		rs = RecordStore.openRecordStore("db_set", true);
		rs.addRecord(new byte[] { 1, 1 }, 0, 2);
		rs.closeRecordStore();
		back = SettingsStorage.loadSettings();
		assertTrue(back.rememberLogin && back.autoSignIn && !back.signInInvisible && back.vibrate && back.themeIndex == 0);
		assertFalse(Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()).contains("db_set"));
	}

	private static int[] colours() throws Exception {
		java.util.List<Integer> values = new java.util.ArrayList<>();
		for (Field f : Theme.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) values.add(f.getInt(null));
		}
		return values.stream().mapToInt(Integer::intValue).toArray();
	}

	@Test
	public void applyThemeSetsEveryColourOfIdsZeroToThreeAndIgnoresOthers() throws Exception {
		int[][] themes = new int[4][];
		for (int id = 0; id < 4; id++) {
			Theme.applyTheme(id);
			themes[id] = colours();
		}
		for (int id = 0; id < 4; id++) {
			Theme.applyTheme((id + 1) % 4); // from another theme: no colour of it may stay
			Theme.applyTheme(id);
			assertArrayEquals("theme " + id, themes[id], colours());
			if (id > 0) assertFalse(Arrays.equals(themes[0], themes[id]));
		}
		assertEquals(Theme.listColor, Theme.linkColor); // theme 3's link colour is its list colour
		Theme.applyTheme(4);
		Theme.applyTheme(-1);
		assertArrayEquals(themes[3], colours());
		Theme.applyTheme(1);
		assertEquals(11718655, Theme.buttonColor);
		assertEquals(0, Theme.backgroundColor);
	}
}
