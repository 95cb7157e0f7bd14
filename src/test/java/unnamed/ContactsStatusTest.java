/*
 * Drives the MIDlet's contact and status menus with harness key presses, while second sessions on
 * the stub server play the other users. Each such session reports its listener callbacks into the
 * shared events list. The tests wait on that list, on the other session's contact records or on
 * the overlay title. The helpers select, shows, popup and online read the MIDlet's current screen
 * or a connection's contact list, and mine reaches the MIDlet's own connection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import main.Yamee;

/**
 * Contacts and status: the MIDlet's user adds, accepts, rejects and removes contacts and
 * changes status through its menus; the other side is a plain ChatConnection on the stub server.
 */
public class ContactsStatusTest extends StubServerTest {
	/**
	 * A Vector, so additions from the session listeners and the reads inside waitFor are
	 * synchronized. Each entry is the callback name, plus a space and the sender when the first
	 * argument is a BaseException, e.g. "onInvite alice" or "onDone".
	 */
	private final List<String> events = new Vector<String>();

	/** Another user, logged in; what its listener hears goes to events ("onInvite alice", ...). */
	private ChatConnection other(String id) throws Exception {
		return session(id, (ChatListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ChatListener.class },
				(proxy, method, args) -> {
					// Callbacks without parameters, such as onDone, arrive with args null, so only
					// the method name is recorded.
					Object e = args == null ? null : args[0];
					events.add(method.getName() + (e instanceof BaseException ? " " + ((BaseException) e).getSender() : ""));
					return null;
				}));
	}

	/**
	 * The session the MIDlet logged in with; the tests read the user's own contact list and groups
	 * through it.
	 */
	private static ChatConnection mine() {
		return Yamee.connection.connection;
	}

	/** Moves the selection to the top, then down to the row whose text starts with text. */
	private void select(String text) {
		// Up to 40 UP presses bring the selection to row 0, so the search below starts from the
		// top; the bound stops the loop if the selection never moves.
		for (int i = 0; i < 40 && app.screen().selectedIndex > 0; i++) app.key(MidletHarness.UP);
		for (int i = 0; i < 40; i++) {
			TextItem2 item = app.screen().getSelectedItem();
			// Rows without text are passed over, and matching is by prefix, so "Friends" finds a
			// group row such as "Friends (1/2)".
			if (item != null && item.text != null && item.text.startsWith(text)) return;
			app.key(MidletHarness.DOWN);
		}
		// Reached only after 40 rows have been checked without a match.
		fail("no row " + text);
	}

	private boolean shows(String text) {
		for (int i = 0; i < app.screen().itemCount(); i++) {
			if (text.equals(app.screen().getItem(i).text)) return true;
		}
		return false;
	}

	private static String popup() {
		MessagePopup p = MainCanvas.getOverlay();
		return p == null ? null : p.getTitle();
	}

	private static boolean online(ChatConnection c, String id) {
		Contact contact = c.findContact(id);
		// A contact missing from the list counts as offline; otherwise LoginTask.isValidStatus
		// decides from its numeric status.
		return contact != null && LoginTask.isValidStatus(contact.status);
	}

	@Test
	public void addContactFormChecksTheIdThenSendsTheRequest() throws Exception {
		app.login("alice", "alice123");
		other("frank");
		app.menu(MidletHarness.SOFT1, "Organize");
		app.key(MidletHarness.FIRE); // Add Contact
		// Screen 4 is the Add Contact form; once the request is sent, the canvas goes back to
		// screen 1, the contact list.
		assertEquals(4, Yamee.getCanvas().currentIndex());
		app.key(MidletHarness.SOFT1); // OK
		// Pressing OK with the ID still empty keeps the form open and shows the required-field
		// line.
		assertTrue(shows("Please fill the required field"));
		app.key(MidletHarness.FIRE);
		app.textBox("fr ank", "OK");
		app.key(MidletHarness.SOFT1);
		assertTrue(shows("Spaces are not allowed"));
		app.key(MidletHarness.FIRE);
		app.textBox("frank", "OK");
		// FIRE opens the group drop-down, and DOWN then FIRE picks the second group, which the
		// wait below reads as getGroups()[1].
		select("Friends"); // the group drop-down
		app.key(MidletHarness.FIRE);
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE);
		app.key(MidletHarness.SOFT1);
		assertEquals("the form closes", 1, Yamee.getCanvas().currentIndex());
		MidletHarness.waitFor("frank's request", () -> events.contains("onInvite alice"));
		MidletHarness.waitFor("frank in Family", () -> mine().getGroups()[1].indexOf("frank") >= 0);
		app.sync();
		select("frank");
		assertFalse("not online before he accepts", online(mine(), "frank"));
	}

	@Test
	public void acceptedRequestListsEachOther() throws Exception {
		app.login("frank", "frank123");
		ChatConnection alice = other("alice");
		alice.addBuddy("frank", "Friends");
		MidletHarness.waitFor("the request", () -> "alice would like to add you".equals(popup()));
		app.key(MidletHarness.SOFT1); // Accept: alice is in none of frank's groups -> the form
		assertEquals(4, Yamee.getCanvas().currentIndex());
		app.key(MidletHarness.SOFT1); // OK with the ID given and the first group
		MidletHarness.waitFor("alice online in frank's list", () -> online(mine(), "alice"));
		MidletHarness.waitFor("frank online in alice's list", () -> online(alice, "frank"));
		app.sync();
		assertEquals(1, Yamee.getCanvas().currentIndex());
		assertTrue(shows("alice"));
	}

	@Test
	public void requestWhileOfflineComesAtLoginAndAcceptsDirectly() throws Exception {
		ChatConnection alice = other("alice");
		alice.removeContact("bob", "Friends");
		alice.addBuddy("bob", "Friends"); // bob is offline and lists alice already
		// Each of the two requests ends with an onDone, so two of them mean the server holds both
		// before bob logs in.
		MidletHarness.waitFor("both answers", () -> events.stream().filter("onDone"::equals).count() == 2);
		app.login("bob", "bob123");
		MidletHarness.waitFor("the request", () -> "alice would like to add you".equals(popup()));
		app.key(MidletHarness.SOFT1); // Accept: no form, alice is in bob's Friends
		assertEquals(1, Yamee.getCanvas().currentIndex());
		MidletHarness.waitFor("bob online in alice's list", () -> online(alice, "bob"));
	}

	@Test
	public void rejectedRequestTellsTheRequester() throws Exception {
		app.login("frank", "frank123");
		ChatConnection alice = other("alice");
		alice.addBuddy("frank", "Friends");
		MidletHarness.waitFor("the request", () -> "alice would like to add you".equals(popup()));
		app.key(MidletHarness.SOFT2); // Reject
		MidletHarness.waitFor("alice told", () -> events.contains("onInviteRejected frank"));
		assertNull("frank leaves alice's list", alice.findContact("frank"));
		assertNull(popup());
		assertNull(mine().findContact("alice"));
	}

	@Test
	public void refusalShowsOnTheRequestersList() throws Exception {
		app.login("alice", "alice123");
		ChatConnection frank = other("frank");
		mine().addBuddy("frank", "Friends");
		MidletHarness.waitFor("frank's request", () -> events.contains("onInvite alice"));
		// frank refuses through his own connection, passing a request object with himself as
		// sender and alice as recipient, and a reason text.
		frank.rejectContact(new BaseException(frank, "frank", "alice", null), "no thanks");
		MidletHarness.waitFor("the refusal", () -> "frank has rejected your request".equals(popup()));
		app.sync();
		assertNull(mine().findContact("frank"));
		assertFalse(shows("frank"));
	}

	@Test
	public void removeContactAndGroup() throws Exception {
		app.login("alice", "alice123");
		select("bob");
		app.menu(MidletHarness.SOFT1, "Organize");
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE); // Remove Contact
		assertEquals("bob will be remove!", popup());
		app.key(MidletHarness.SOFT1); // Remove
		MidletHarness.waitFor("bob removed", () -> mine().findContact("bob") == null);
		app.sync();
		assertFalse(shows("bob"));
		select("Family");
		app.menu(MidletHarness.SOFT1, "Organize");
		// The second Organize entry on a group row removes the group; the left key confirms, and
		// dave, its only member, goes with it.
		app.key(MidletHarness.DOWN);
		app.key(MidletHarness.FIRE);
		app.key(MidletHarness.SOFT1);
		MidletHarness.waitFor("dave removed", () -> mine().findContact("dave") == null);
		// Logging the MIDlet's session out lets a fresh alice session load the list the server
		// kept.
		mine().logout();
		ChatConnection again = other("alice"); // the server's list
		assertNull(again.findContact("bob"));
		assertNull(again.findContact("dave"));
		assertNotNull(again.findContact("carol"));
	}

	@Test
	public void statusChangesReachABuddy() throws Exception {
		app.login("alice", "alice123");
		ChatConnection bob = other("bob");
		MidletHarness.waitFor("alice online for bob", () -> online(bob, "alice"));
		app.menu(MidletHarness.SOFT1, "Change Status");
		select("Busy");
		app.key(MidletHarness.FIRE);
		MidletHarness.waitFor("busy for bob", () -> bob.findContact("alice").status == 2);
		app.menu(MidletHarness.SOFT1, "Change Status");
		assertTrue(shows("Current Status : Busy"));
		select("<custom>");
		app.key(MidletHarness.FIRE);
		app.textBox("Gone fishing", "OK");
		MidletHarness.waitFor("the custom text for bob", () -> "Gone fishing".equals(bob.findContact("alice").statusText));
		// After the custom text is sent, the MIDlet is back on screen 1, the contact list.
		assertEquals(1, Yamee.getCanvas().currentIndex());
	}

	@Test
	public void invisibleIsNotShownOnline() throws Exception {
		ChatConnection bob = other("bob");
		// The option is picked on the login screen before logging in, so alice's session starts
		// invisible.
		select("Sign in as invisible");
		app.key(MidletHarness.FIRE);
		app.login("alice", "alice123");
		// bob showing as online in alice's own list proves her list has loaded, so the
		// invisibility check below is not made too early.
		MidletHarness.waitFor("bob listed", () -> mine().findContact("bob").status == 0);
		assertFalse("signed in invisible", online(bob, "alice"));
		app.menu(MidletHarness.SOFT1, "Change Status");
		assertTrue(shows("Current Status : Invisible"));
		select("Available");
		app.key(MidletHarness.FIRE);
		MidletHarness.waitFor("alice shows up", () -> online(bob, "alice"));
		app.menu(MidletHarness.SOFT1, "Change Status");
		select("Invisible");
		app.key(MidletHarness.FIRE);
		MidletHarness.waitFor("alice gone", () -> !online(bob, "alice"));
	}
}
