/*
 * End-to-end tests of the chat jobs, with the MIDlet logged in as alice through the stub server
 * and each buddy a separate ChatConnection session. A buddy's listener adds what it receives to a
 * synchronized list, which the test polls with waitFor because delivery happens on other threads.
 * login, openChat and select drive the MIDlet with keys. lines and statusText read what the
 * current screen and the canvas show. Buddies are logged out after each test, so the next test
 * starts with none.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import main.Yamee;

/** The chat jobs through the MIDlet (alice) and the stub server, with ChatConnections as her buddies. */
public class ChatTest extends StubServerTest {
	private final List<ChatConnection> buddies = new ArrayList<>();

	@After
	public void logoutBuddies() throws Exception { // before the MIDlet and the server stop (StubServerTest)
		for (ChatConnection c : buddies) c.logout();
	}

	@Test
	public void chatsBothWaysWithSmileyTypingAndTimeStamps() throws Exception {
		List<String> bob = buddy("bob");
		login();
		openChat("bob");
		for (char c : "4433999".toCharArray()) app.key(c); // multitap: "hey"
		// selectedSmiley is static, so the picker starts at the cell chosen last; RIGHT moves one
		// cell on and wraps, so from the last of the table's entries it goes back to cell 0.
		int cell = MessagePopup.selectedSmiley;
		app.menu(SOFT1, "Insert Smiley");
		app.key(RIGHT);
		assertEquals((cell + 1) % Emoticons.emoticonTable.length, MessagePopup.selectedSmiley);
		app.key(FIRE);
		// The sent text is the multitap "hey" followed by the first text form of the chosen
		// emoticon.
		String sent = "hey" + Emoticons.emoticonTable[MessagePopup.selectedSmiley][0];
		app.menu(SOFT1, "Send Message");
		waitFor("bob to get it", () -> bob.contains("alice: " + sent));
		buddies.get(0).sendMessage("alice", "<font face=\"Arial\">fine <b>thanks</b></font>");
		// Bob's font and bold markup is reduced to its text, so his line reads "bob: fine thanks".
		waitFor("bob's line", () -> lines().equals(Arrays.asList("alice: " + sent, "bob: fine thanks")));
		waitFor("the typing notice to end after 3 s", () -> statusText() == null);
		app.menu(SOFT1, "Show TimeStamp");
		// With time stamps on, the sender's name is followed by the time in parentheses, two
		// digits each side of the colon.
		assertTrue(lines().get(1), lines().get(1).matches("bob \\(\\d\\d:\\d\\d\\): fine thanks"));
		java.awt.image.BufferedImage shot = app.paint(); // the input row (white) lies under the soft-key bar, not on it
		assertNotEquals(0xFFFFFF, shot.getRGB(shot.getWidth() / 2, shot.getHeight() - ScrollableMenu.getBarHeight() - 5) & 0xFFFFFF);
	}

	@Test
	public void buzzesBothWays() throws Exception {
		List<String> bob = buddy("bob");
		login();
		openChat("bob");
		app.menu(SOFT1, "Send Buzz");
		waitFor("bob to get the buzz", () -> bob.contains("alice: <ding>"));
		buddies.get(0).sendBuzz("alice");
		waitFor("bob's buzz", () -> lines().equals(Arrays.asList("alice: BUZZ!!!", "bob: BUZZ!!!")));
		// Item 1 is the buzz bob sent, and its SmileyTextItem carries the buzz flag.
		assertTrue(((SmileyTextItem) app.screen().getItem(1)).buzz);
	}

	@Test
	public void historySurvivesARestart() throws Exception {
		List<String> bob = buddy("bob");
		login();
		openChat("bob");
		for (char c : "4433999".toCharArray()) app.key(c);
		app.key(FIRE); // select sends the typed text
		waitFor("bob to get it", () -> bob.contains("alice: hey"));
		buddies.get(0).sendMessage("alice", "bye");
		waitFor("bob's line", () -> lines().size() == 2);
		// Alice's session ends before the MIDlet stops, so after the restart a new login is needed
		// and any lines can only come from the stored history.
		Yamee.connection.connection.logout();
		app.stop();
		app.start();
		login();
		openChat("bob");
		assertEquals(Collections.emptyList(), lines());
		app.menu(SOFT1, "History");
		app.key(FIRE); // Show Chat History
		waitFor("the history", () -> lines().equals(Arrays.asList("alice: hey", "bob: bye", "-- End History --")));
		app.menu(SOFT1, "History");
		app.key(DOWN);
		app.key(FIRE); // Delete History
		assertEquals(Collections.emptyList(), lines());
		// The screen clears at once, but the stored lines are removed later, so the store is
		// polled until it returns null.
		waitFor("the stored lines to go", () -> HistoryStore.listEntries("bob") == null);
	}

	@Test
	public void offlineMessageArrivesAtLogin() throws Exception {
		List<String> bob = buddy("bob");
		buddies.get(0).sendMessage("alice", "<b>call</b> me");
		buddies.get(0).sendMessage("nobody", "?"); // its error answer comes after the server stored the first
		// The "error" answer arrives only after the server has stored the first message, so alice
		// logs in only once it is there.
		waitFor("the server to store it", () -> bob.contains("error"));
		app.fill(0, "alice");
		app.fill(1, "alice123");
		app.menu(SOFT1, "Login");
		waitFor("the offline message chat", () -> "offline message".equals(app.screen().title)
				&& lines().equals(Arrays.asList("bob: call me")));
	}

	@Test
	public void sendsToAGroupAndToOthers() throws Exception {
		List<String> bob = buddy("bob"), carol = buddy("carol");
		login();
		// The group entry lies above the contacts, so UP is pressed until it is selected; sending
		// to the group opens one chat per member.
		select("Friends (2/2)", UP);
		app.menu(SOFT1, "Send Message");
		app.textBox("hello friends", "OK");
		waitFor("bob and carol to get it", () -> bob.contains("alice: hello friends") && carol.contains("alice: hello friends"));
		waitFor("both chats", () -> Yamee.indexOfContact("bob") >= 0 && Yamee.indexOfContact("carol") >= 0);
		// LEFT moves between the open chats, and bob's chat comes first.
		app.key(LEFT); // chats: bob, carol
		assertEquals("bob", app.screen().title);
		assertEquals(Arrays.asList("alice: hello friends"), lines());
		app.menu(SOFT1, "Back");
		app.menu(SOFT1, "Send to Others");
		app.textBox("bob", "OK");
		app.textBox("only you", "OK");
		waitFor("bob to get it", () -> bob.contains("alice: only you"));
		// The connection's private output stream is replaced, so every later write throws
		// IOException and the next send shows the "Message not sent" overlay.
		java.lang.reflect.Field out = ChatConnection.class.getDeclaredField("out");
		out.setAccessible(true);
		out.set(Yamee.connection.connection, new java.io.OutputStream() { // the network fails from here on
			public void write(int b) throws java.io.IOException { throw new java.io.IOException("Broken pipe"); }
		});
		app.menu(SOFT1, "Back"); // from bob's chat, where the message went
		app.menu(SOFT1, "Send to Others");
		app.textBox("bob", "OK");
		app.textBox("lost", "OK");
		assertEquals("Message not sent", MainCanvas.getOverlay().getTitle());
	}

	@Test
	public void showsTheNewMailNotice() throws Exception {
		app.login("alice", "alice123");
		// The stub server's mail command produces the notice, whose overlay title begins with the
		// sender's name.
		server.command("mail alice Bob bob@example.com Lunch today");
		waitFor("the notice", () -> MainCanvas.getOverlay() != null && MainCanvas.getOverlay().getTitle().startsWith("New mail from Bob"));
	}

	/** Logs alice in through the login screen; a typing notice from bob comes after the login's
	 *  packets, so once it shows the contact list is built (the reader thread rebuilds it until then). */
	private void login() throws Exception {
		app.login("alice", "alice123");
		server.command("typing alice bob");
		waitFor("bob's typing notice", () -> "bob is typing".equals(statusText()));
	}

	private List<String> buddy(String id) throws Exception {
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		// Messages and buzzes are recorded as "sender: text" and any error as the bare word
		// "error", which is the form the tests' contains checks expect.
		buddies.add(session(id, new ListenerAdapter() {
			public void onMessage(BaseException m) { got.add(m.getSender() + ": " + m.text); }
			public void onBuzz(BaseException m) { got.add(m.getSender() + ": " + m.text); }
			public void onError(ServiceException e) { got.add("error"); }
		}));
		return got;
	}

	/** FIRE on the contact in the contact list: its chat opens in slot 3. */
	private void openChat(String contact) {
		select(contact, DOWN);
		app.key(FIRE);
		assertSame(Yamee.contacts[Yamee.indexOfContact(contact)], app.screen());
		assertSame(MainCanvas.screens[3], app.screen());
	}

	private void select(String entry, int key) {
		// After 20 key presses without reaching the entry, the test fails instead of looping
		// forever.
		for (int guard = 0; !entry.equals(app.screen().getSelectedItem().text); guard++) {
			assertTrue("no entry " + entry, guard < 20);
			app.key(key);
		}
	}

	private List<String> lines() {
		List<String> texts = new ArrayList<>();
		TitledPage s = app.screen();
		for (int i = 0; i < s.itemCount(); i++) texts.add(s.getItem(i).text);
		return texts;
	}

	private static String statusText() throws Exception {
		// statusText is private on the canvas, so it is read by reflection; it is null when no
		// status such as a typing notice is shown.
		java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("statusText");
		f.setAccessible(true);
		return (String) f.get(Yamee.getCanvas());
	}
}
