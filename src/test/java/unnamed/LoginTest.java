package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.Yamee;

public class LoginTest {
	static void dump(MidletHarness app, String tag) throws Exception {
		TitledPage s = app.screen();
		System.out.println("== " + tag + " screen " + Yamee.getCanvas().currentIndex() + " sel=" + s.selectedIndex + " overlay=" + (MainCanvas.getOverlay() == null ? null : MainCanvas.getOverlay().visible));
		for (int i = 0; i < s.itemCount(); i++) {
			TextItem2 it = s.getItem(i);
			String extra = it instanceof ImageCheckItem ? " img=" + icon(it) + " chk=" + ((ImageCheckItem) it).checked : "";
			System.out.println("  " + i + " " + it.getClass().getSimpleName() + " [" + it.text + "]" + extra);
		}
		app.snapshot("/tmp/i4/" + tag + ".png");
	}
	static Object icon(Object it) throws Exception {
		java.lang.reflect.Field f = ImageCheckItem.class.getDeclaredField("icon");
		f.setAccessible(true);
		Object o = f.get(it);
		for (int i = 0; i < 8; i++) if (o != null && o == UiHelper.loadIcon(i)) return "icon" + i;
		return o;
	}
	static String ticker() throws Exception {
		java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("ticker");
		f.setAccessible(true);
		BannerThread b = (BannerThread) f.get(Yamee.getCanvas());
		if (b.messages == null || b.messages.isEmpty()) return null;
		Object[] line = (Object[]) b.messages.elementAt(0);
		return ((Object[]) line[0])[1] + " " + ((Object[]) line[1])[1];
	}
	static ChatConnection buddy(String id, String pw) throws Exception {
		ChatConnection c = new ChatConnection();
		c.setListener((ChatListener) java.lang.reflect.Proxy.newProxyInstance(ChatListener.class.getClassLoader(),
				new Class[] { ChatListener.class }, (p, m, a) -> null));
		c.login(id, pw);
		return c;
	}
	@Test
	public void remember() throws Exception {
		ymsgstub.YmsgStubServer server = new ymsgstub.YmsgStubServer(0, "stubs/accounts.txt");
		server.start();
		MidletHarness app = new MidletHarness(server.getPort()).start();
		app.fill(0, "carol");
		app.fill(1, "carol123");
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE);
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE);
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE);
		dump(app, "r0");
		app.menu(MidletHarness.SOFT1, "Login");
		MidletHarness.waitFor("list", () -> Yamee.getCanvas().currentIndex() == 1);
		Thread.sleep(300);
		dump(app, "r1");
		app.key(MidletHarness.SOFT2);
		while (!"Exit".equals(app.screen().rightMenu.getSelectedItem().text)) app.key(MidletHarness.DOWN);
		final Yamee m = Yamee.getInstance();
		app.display().keyPressed(MidletHarness.FIRE);
		MidletHarness.waitFor("end", () -> org.microemu.MIDletBridge.getMIDletContext(m) == null);
		System.out.println("after exit: ended");
		app.start();
		System.out.println("restart screen " + Yamee.getCanvas().currentIndex() + " user " + Yamee.username + "/" + Yamee.password);
		MidletHarness.waitFor("list", () -> Yamee.getCanvas().currentIndex() == 1);
		dump(app, "r2");
		app.stop();
		server.close();
		MidletHarness app2 = new MidletHarness(0).start();
		app2.login("alice", "alice123");
	}

	@Test
	public void list() throws Exception {
		ymsgstub.YmsgStubServer server = new ymsgstub.YmsgStubServer(0, "stubs/accounts.txt");
		server.start();
		MidletHarness app = new MidletHarness(server.getPort()).start();
		app.login("alice", "alice123");
		dump(app, "l1");
		ChatConnection bob = buddy("bob", "bob123");
		MidletHarness.waitFor("bob", () -> app.screen().getItem(0).text.startsWith("Friends (1/2)"));
		app.sync();
		dump(app, "l2");
		app.key(MidletHarness.DOWN);
		Thread.sleep(300);
		System.out.println("ticker " + ticker());
		bob.setCustomStatus("at lunch", true);
		Thread.sleep(300);
		dump(app, "l3");
		System.out.println("ticker " + ticker());
		app.key(MidletHarness.LEFT);
		dump(app, "l4-left");
		app.key(MidletHarness.RIGHT);
		dump(app, "l5-right");
		app.key(MidletHarness.FIRE);
		dump(app, "l6-fire");
		app.key(MidletHarness.FIRE);
		app.key('0');
		dump(app, "l7-key0");
		app.key('0');
		app.key('#');
		dump(app, "l8-pound");
		app.key('#');
		app.menu(MidletHarness.SOFT2, "Hide Offline");
		dump(app, "l9-hideoff");
		app.menu(MidletHarness.SOFT2, "Show Offline");
		app.menu(MidletHarness.SOFT2, "Show Mark");
		dump(app, "l10-showmark");
		app.menu(MidletHarness.SOFT2, "Hide Mark");
		Thread.sleep(300);
		System.out.println("after hide mark sel=" + app.screen().selectedIndex + " ticker " + ticker());
		app.key(MidletHarness.DOWN);
		Thread.sleep(300);
		System.out.println("after down sel=" + app.screen().selectedIndex + " ticker " + ticker());
		app.menu(MidletHarness.SOFT1, "View Profile");
		dump(app, "l11-profile");
		app.key(MidletHarness.SOFT2);
		bob.setStatus(999);
		Thread.sleep(300);
		dump(app, "l12-idle");
		bob.logout();
		Thread.sleep(300);
		dump(app, "l13-bobout");
		app.menu(MidletHarness.SOFT1, "Minimize");
		System.out.println("minimized current=" + app.current() + " fg=" + Yamee.foreground);
		app.stop();
		server.close();
	}

	@Test
	public void scratch() throws Exception {
		ymsgstub.YmsgStubServer server = new ymsgstub.YmsgStubServer(0, "stubs/accounts.txt");
		server.start();
		MidletHarness app = new MidletHarness(server.getPort()).start();
		app.menu(MidletHarness.SOFT1, "Login");
		dump(app, "empty");
		app.fill(0, "al ice");
		app.fill(1, "x");
		app.menu(MidletHarness.SOFT1, "Login");
		dump(app, "space");
		app.fill(0, "alice");
		app.fill(1, "wrong");
		app.menu(MidletHarness.SOFT1, "Login");
		MidletHarness.waitFor("popup", () -> MainCanvas.getOverlay() != null);
		Thread.sleep(300);
		dump(app, "refused");
		app.key(MidletHarness.SOFT2);
		dump(app, "refused-dismissed");
		app.stop();
		server.close();
	}
}
