package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

import main.Yamee;

/**
 * Runs the real MIDlet main.Yamee inside MicroEmulator, headless and in this JVM (system class
 * loader, so the test sees the MIDlet's own static state), with an in-memory RMS that a restart
 * keeps. Keys and commands go through the emulator's display, as a device would send them.
 */
public final class MidletHarness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	private final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
	private final File jad;
	private Yamee midlet;

	/** @param serverPort the loopback port of the stub server the MIDlet connects to, or 0 for none */
	public MidletHarness(int serverPort) throws IOException {
		System.setProperty("java.awt.headless", "true");
		jad = File.createTempFile("yamee", ".jad");
		jad.deleteOnExit();
		try (FileWriter w = new FileWriter(jad)) {
			w.write("MIDlet-1: Yamee, /logo.gif, main.Yamee\nMIDlet-Name: Yamee\nMIDlet-Vendor: Yamee\n"
					+ "MIDlet-Version: 1.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
					+ "Yamee-Server: localhost:" + (serverPort == 0 ? 1 : serverPort) + "\n");
		}
	}

	/** Starts the MIDlet and waits for the splash to end on the login screen. */
	public MidletHarness start() throws Exception {
		// a restart in this JVM: the statics a fresh VM gives the new MIDlet (no-op on the first start)
		MainCanvas.screens = new TitledPage[9];
		MainCanvas.splashShowing = true;
		Yamee.username = Yamee.password = null;
		Yamee.contacts = null;
		java.lang.reflect.Field overlay = MainCanvas.class.getDeclaredField("overlay");
		overlay.setAccessible(true);
		overlay.set(null, null); // no popup left over from the last run
		java.lang.reflect.Field focus = ContactListScreen.class.getDeclaredField("savedFocus");
		focus.setAccessible(true);
		focus.set(null, 0); // the contact list opens on its first row
		Yamee before = Yamee.getInstance();
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Yamee.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context);
		List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"main.Yamee", "--propertiesjad", jad.getAbsolutePath()));
		common.initParams(args, new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.setRecordStoreManager(rms);
		common.initMIDlet(true);
		waitFor("the MIDlet to start", () -> Yamee.getInstance() != before && Yamee.getInstance() != null);
		midlet = Yamee.getInstance();
		waitFor("the splash to end", () -> !MainCanvas.splashShowing && Yamee.getCanvas().currentScreen() != null);
		sync();
		paint();
		return this;
	}

	/** Ends the MIDlet as the device would; RMS stays for the next start(). */
	public void stop() throws Exception {
		if (midlet != null) {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			midlet = null;
		}
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable current() {
		return display().getCurrent();
	}

	public TitledPage screen() {
		return Yamee.getCanvas().currentScreen();
	}

	/** Presses and releases one key, then paints, as the device's event loop would. A packet the
	 *  session is still handling is let finish first, as a person's key comes after what they saw. */
	public void key(int code) {
		waitFor("the session's packet handled", MidletHarness::readerIdle);
		display().keyPressed(code);
		display().keyReleased(code);
		sync();
		paint();
	}

	/** Waits until the emulator's event queue has handled every event posted so far. */
	public void sync() {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		try {
			if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("event queue stuck");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Fires the command with this label on the current displayable (canvas or TextBox). */
	public void command(String label) {
		Displayable d = current();
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((org.microemu.device.ui.CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				sync();
				paint();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Types into the native TextBox the MIDlet shows, then fires its command. */
	public void textBox(String text, String command) {
		waitFor("a TextBox", () -> current() instanceof TextBox);
		((TextBox) current()).setString(text);
		command(command);
	}

	/** Opens the soft-key menu and picks the entry with this text. */
	public void menu(int softKey, String entry) {
		key(softKey);
		PopupMenu menu = screen().hasOpenMenu() ? openMenu() : null;
		if (menu == null) throw new AssertionError("no menu opened by " + softKey + " on " + screen() + ", overlay " + MainCanvas.getOverlay());
		for (int guard = 0; guard < 40; guard++) {
			if (entry.equals(menu.getSelectedItem().text)) {
				key(FIRE);
				return;
			}
			key(DOWN);
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private PopupMenu openMenu() {
		TitledPage s = screen();
		return s.leftMenu != null && s.leftMenu.enabled ? s.leftMenu : s.rightMenu;
	}

	/** Paints the current displayable into an image (what a person would see). */
	public BufferedImage paint() {
		int w = Yamee.getCanvas().getWidth(), h = Yamee.getCanvas().getHeight();
		Yamee.getCanvas().repaintNeeded = true; // a fresh image: paint it all, as the device's kept screen shows it
		if (screen() != null) screen().repaintNeeded = true; // the chat screen paints its lines only when its own flag is set
		J2SEMutableImage img = new J2SEMutableImage(w, h);
		display().paint(img.getGraphics());
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(img.getImage(), 0, 0, null);
		return out;
	}

	public void snapshot(String file) throws IOException {
		ImageIO.write(paint(), "png", new File(file));
	}

	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Moves the selection with UP/DOWN to the n-th text field (0 = first) of the current screen,
	 *  presses FIRE and types text into the TextBox it opens (OK). */
	public void fill(int field, String text) {
		TitledPage s = screen();
		int target = -1;
		for (int i = 0, n = 0; i < s.itemCount() && target < 0; i++) {
			if (s.getItem(i) instanceof TextInputItem && n++ == field) target = i;
		}
		if (target < 0) throw new AssertionError("no text field " + field + " on " + s);
		for (int guard = 0; s.selectedIndex != target; guard++) {
			if (guard > 40) throw new AssertionError("cannot select text field " + field);
			key(s.selectedIndex < target ? DOWN : UP);
		}
		key(FIRE);
		textBox(text, "OK");
	}

	/** Logs in as a user does: types the Yahoo ID and password on the login screen, picks Login
	 *  from the Menu and waits for the contact list (slot 1). */
	public void login(String id, String password) {
		fill(0, id);
		fill(1, password);
		menu(SOFT1, "Login");
		waitFor("the contact list", () -> Yamee.getCanvas().currentIndex() == 1 && current() == Yamee.getCanvas());
		waitFor("the login packets handled", MidletHarness::loginHandled);
		sync();
	}

	/** True once the session's reader thread has had its first onIdle (the list rebuilt after the
	 *  login packets) and is not inside handlePacket. */
	private static boolean loginHandled() throws Exception {
		ChatConnection c = Yamee.connection.connection;
		java.lang.reflect.Field f = ChatConnection.class.getDeclaredField("listener");
		f.setAccessible(true);
		Object listener = f.get(c);
		java.lang.reflect.Field pending = listener.getClass().getDeclaredField("pending");
		pending.setAccessible(true);
		return !pending.getBoolean(listener) && readerIdle();
	}

	/** True unless the session's reader thread is inside handlePacket. */
	private static boolean readerIdle() throws Exception {
		ChatConnection c = Yamee.connection == null ? null : Yamee.connection.connection;
		if (c == null) return true;
		java.lang.reflect.Field f = ChatConnection.class.getDeclaredField("reader");
		f.setAccessible(true);
		Thread reader = (Thread) f.get(c);
		if (reader == null) return true;
		for (StackTraceElement e : reader.getStackTrace()) if (e.getMethodName().equals("handlePacket")) return false;
		return true;
	}
}
