package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import main.Yamee;

/** alice's contact list (Friends: bob, carol; Family: dave) while bob, in a second session, comes and goes. */
public class ContactListTest extends StubServerTest {
	@Before
	public void logIn() throws Exception {
		app.login("alice", "alice123");
	}

	/** A second session beside the MIDlet's. */
	private static ChatConnection session(String id) throws Exception {
		return session(id, new ListenerAdapter());
	}

	/** The rows of the list, as "text" or, for a contact, "text:icon number" (UiHelper.loadIcon). */
	private List<String> rows() throws Exception {
		Field icon = ImageCheckItem.class.getDeclaredField("icon");
		icon.setAccessible(true);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < app.screen().itemCount(); i++) {
			TextItem2 item = app.screen().getItem(i);
			Object image = icon.get(item);
			int n = 2;
			while (n < 8 && UiHelper.loadIcon(n) != image) n++;
			rows.add(item.text + (n < 4 ? "" : ":" + n));
		}
		return rows;
	}

	private void waitForRows(String... expected) {
		MidletHarness.waitFor("rows " + Arrays.toString(expected), () -> rows().equals(Arrays.asList(expected)));
	}

	private static String ticker() throws Exception {
		Field f = MainCanvas.class.getDeclaredField("ticker");
		f.setAccessible(true);
		Object[] line = (Object[]) ((BannerThread) f.get(Yamee.getCanvas())).messages.elementAt(0);
		return ((Object[]) line[0])[1] + " " + ((Object[]) line[1])[1];
	}

	private static String popup() throws Exception {
		Field f = MessagePopup.class.getDeclaredField("lines");
		f.setAccessible(true);
		MessagePopup p = MainCanvas.getOverlay();
		return p == null || !p.visible ? null : String.join("|", (String[]) f.get(p));
	}

	/** The groups with their online/total counts, and a buddy's login and logout elsewhere. */
	@Test
	public void groupsShowTheirCountsAndFollowABuddyLoggingInAndOut() throws Exception {
		waitForRows("Friends (0/2)", "bob:4", "carol:4", "Family (0/1)", "dave:4");
		ChatConnection bob = session("bob");
		waitForRows("Friends (1/2)", "bob:5", "carol:4", "Family (0/1)", "dave:4");
		bob.logout();
		waitForRows("Friends (0/2)", "bob:4", "carol:4", "Family (0/1)", "dave:4");
	}

	/** Icons by status (online 5, busy 6, idle 7, offline 4); the ticker and View Profile show the selected contact's status. */
	@Test
	public void iconTickerAndProfileFollowTheContactsStatus() throws Exception {
		ChatConnection bob = session("bob");
		waitForRows("Friends (1/2)", "bob:5", "carol:4", "Family (0/1)", "dave:4");
		app.key(MidletHarness.DOWN);
		MidletHarness.waitFor("bob's status in the ticker", () -> ticker().equals("bob : Available"));
		bob.setCustomStatus("at lunch", true);
		waitForRows("Friends (1/2)", "bob:6", "carol:4", "Family (0/1)", "dave:4");
		MidletHarness.waitFor("the custom message in the ticker", () -> ticker().equals("bob : at lunch"));
		app.menu(MidletHarness.SOFT1, "View Profile");
		assertEquals("ID : bob|Status : at lunch", popup());
		app.key(MidletHarness.SOFT2);
		bob.setStatus(999);
		waitForRows("Friends (1/2)", "bob:7", "carol:4", "Family (0/1)", "dave:4");
		bob.setStatus(12); // invisible: offline to alice
		waitForRows("Friends (0/2)", "bob:4", "carol:4", "Family (0/1)", "dave:4");
		app.key(MidletHarness.DOWN);
		MidletHarness.waitFor("carol's status", () -> ticker().equals("carol : Offline"));
	}

	/** LEFT/RIGHT/FIRE collapse and expand a group; key 0 and the More menu hide and show offline contacts; # and the More menu show and hide the marks. */
	@Test
	public void groupsFoldOfflineContactsHideAndMarksShow() throws Exception {
		session("carol");
		waitForRows("Friends (1/2)", "bob:4", "carol:5", "Family (0/1)", "dave:4");
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.LEFT);
		assertEquals(Arrays.asList("Friends (1/2)", "Family (0/1)", "dave:4"), rows());
		assertSame(UiHelper.loadIcon(2), iconOf(0)); // the folded arrow
		app.key(MidletHarness.RIGHT);
		assertEquals(5, rows().size());
		assertSame(UiHelper.loadIcon(3), iconOf(0));
		app.key(MidletHarness.FIRE);
		assertEquals(3, rows().size());
		app.key(MidletHarness.FIRE);
		app.key('0');
		assertEquals(Arrays.asList("Friends (1/2)", "carol:5", "Family (0/1)"), rows());
		app.menu(MidletHarness.SOFT2, "Show Offline");
		assertEquals(5, rows().size());
		app.menu(MidletHarness.SOFT2, "Hide Offline");
		assertEquals(3, rows().size());
		app.key('0');
		assertEquals(5, rows().size());

		app.key('#');
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE); // with the marks shown FIRE ticks the contact
		assertTrue(((ImageCheckItem) app.screen().getSelectedItem()).checked);
		assertEquals(1, Yamee.getCanvas().currentIndex());
		app.menu(MidletHarness.SOFT2, "Hide Mark");
		assertFalse(((ImageCheckItem) app.screen().getItem(1)).checked);
		app.menu(MidletHarness.SOFT2, "Show Mark");
		app.key(MidletHarness.FIRE);
		assertTrue(((ImageCheckItem) app.screen().getSelectedItem()).checked);
		app.key('#');
		assertFalse(((ImageCheckItem) app.screen().getSelectedItem()).checked);
	}

	private Object iconOf(int row) throws Exception {
		Field icon = ImageCheckItem.class.getDeclaredField("icon");
		icon.setAccessible(true);
		return icon.get(app.screen().getItem(row));
	}

	/** Logout (More) ends the session and returns to the login screen; Minimize (Menu) hides the MIDlet; Exit (More) logs out and ends it. */
	@Test
	public void logoutMinimizeAndExit() throws Exception {
		ChatConnection bob = session("bob");
		app.menu(MidletHarness.SOFT2, "Logout");
		assertEquals(0, Yamee.getCanvas().currentIndex());
		assertTrue(app.screen() instanceof LoginScreen);
		MidletHarness.waitFor("alice offline for bob", () -> bob.findContact("alice").status > 999);
		Thread.sleep(300); // the logout thread ends the session within 200 ms

		app.login("alice", "alice123");
		MidletHarness.waitFor("alice online for bob", () -> bob.findContact("alice").status == 0);
		app.menu(MidletHarness.SOFT1, "Minimize");
		assertFalse(Yamee.foreground);

		app.key(MidletHarness.SOFT2);
		while (!"Exit".equals(app.screen().rightMenu.getSelectedItem().text)) app.key(MidletHarness.DOWN);
		Yamee midlet = Yamee.getInstance();
		app.display().keyPressed(MidletHarness.FIRE); // no sync: the MIDlet ends
		MidletHarness.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		MidletHarness.waitFor("alice offline for bob", () -> bob.findContact("alice").status > 999);
	}
}
