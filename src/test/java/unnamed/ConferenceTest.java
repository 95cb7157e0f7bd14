package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import main.Yamee;

/**
 * Conferences as a user runs them in the MIDlet, host and invitee, with the other members as plain
 * ChatConnections on the stub server.
 */
public class ConferenceTest extends StubServerTest {
	/** A member outside the MIDlet: its own session, the conference events it got as text. */
	static final class Peer extends ListenerAdapter {
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		volatile Buddy conf;
		final ChatConnection conn;

		Peer(String id) throws Exception {
			conn = session(id, this);
		}

		void await(final String line) {
			MidletHarness.waitFor(line, () -> got.contains(line));
		}

		public void onConferenceEvent(ConferenceEvent e) { conf = e.conference; got.add("invited by " + e.getSender() + ": " + e.text); }
		public void onConferenceJoin(ConferenceEvent e) { got.add(e.getSender() + " joined " + e.conference.name); }
		public void onConferenceLeave(ConferenceEvent e) { got.add(e.getSender() + " left " + e.conference.name); }
		public void onConferenceMessage(ConferenceEvent e) { got.add(e.getSender() + ": " + e.text); }
	}

	/** Waits until the chat named chat shows a line with this text. */
	private static void awaitLine(final String chat, final String text) {
		MidletHarness.waitFor(chat + " showing " + text, () -> {
			ChatScreen s = Yamee.findContact(chat);
			for (int i = 0; i < s.itemCount(); i++) if (text.equals(s.getItem(i).text)) return true;
			return false;
		});
	}

	/** The "Conference invitation from <host>" dialog (its first wrapped line) with Accept / Reject. */
	private void awaitInvitation() {
		MidletHarness.waitFor("the invitation", () -> MainCanvas.getOverlay() != null && MainCanvas.getOverlay().visible);
		app.sync();
		assertEquals("Conference invitation from", MainCanvas.getOverlay().getTitle().trim());
		assertEquals("Accept", app.screen().leftCommand.getLabel());
	}

	@Test
	public void hostInvitesTwoWhoJoinTalkAndOneLeaves() throws Exception {
		app.login("alice", "alice123");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		app.menu(MidletHarness.SOFT1, "Start Conference");
		assertEquals("Invite Conference", app.screen().title);
		app.key(MidletHarness.SOFT2); // Cancel leaves invite mode
		assertEquals("Contact List", app.screen().title);
		app.menu(MidletHarness.SOFT1, "Start Conference");
		app.fill(0, "Team talk");
		for (String id : new String[] { "bob", "carol" }) {
			for (int guard = 0; guard < 20 && !id.equals(app.screen().getSelectedItem().text); guard++) app.key(MidletHarness.DOWN);
			app.key(MidletHarness.FIRE);
		}
		app.key(MidletHarness.SOFT1); // OK
		String chat = app.screen().title;
		assertTrue(chat, app.screen() instanceof ChatScreen && chat.startsWith("Conf:alice"));
		bob.await("invited by alice: Team talk");
		carol.await("invited by alice: Team talk");

		bob.conn.acceptConference(bob.conf);
		awaitLine(chat, "bob has join the conference");
		carol.conn.acceptConference(carol.conf);
		awaitLine(chat, "carol has join the conference");
		bob.await("carol joined " + bob.conf.name);
		carol.await("bob joined " + carol.conf.name);

		app.key(MidletHarness.FIRE); // the input line: its TextBox, then FIRE sends
		app.textBox("hello both", "OK");
		app.key(MidletHarness.FIRE);
		bob.await("alice: hello both");
		carol.await("alice: hello both");
		bob.conn.sendConferenceMessage(bob.conf, "hi all");
		awaitLine(chat, "bob: hi all");
		carol.await("bob: hi all");

		carol.conn.leaveSession(carol.conf);
		awaitLine(chat, "carol has left the conference");
		bob.await("carol left " + bob.conf.name);
		app.menu(MidletHarness.SOFT1, "Close Chat");
		bob.await("alice left " + bob.conf.name);
		assertEquals(-1, Yamee.indexOfContact(chat));
	}

	/** Reject declines; Accept joins; a line sent through the MessageBox (Send to Others) keeps the chat in the conference. */
	@Test
	public void inviteeRejectsThenAcceptsAndLeavesOnClose() throws Exception {
		app.login("bob", "bob123");
		Peer alice = new Peer("alice");
		alice.conn.inviteConference(new String[] { "bob" }, "First");
		String first = alice.conf.name;
		awaitInvitation();
		app.key(MidletHarness.SOFT2); // Reject
		alice.await("bob left " + first);
		assertEquals(0, Yamee.getContactCount());

		alice.conn.inviteConference(new String[] { "bob" }, "Second");
		String chat = "Conf:" + alice.conf.name;
		awaitInvitation();
		app.key(MidletHarness.SOFT1); // Accept
		alice.await("bob joined " + alice.conf.name);
		assertEquals(chat, app.screen().title);
		alice.conn.sendConferenceMessage(alice.conf, "welcome");
		awaitLine(chat, "alice: welcome");

		app.menu(MidletHarness.SOFT1, "Back");
		app.menu(MidletHarness.SOFT1, "Send to Others");
		app.textBox(chat, "OK");
		app.textBox("thanks", "OK");
		alice.await("bob: thanks");
		awaitLine(chat, "bob: thanks");
		assertEquals(chat, app.screen().title);
		app.menu(MidletHarness.SOFT1, "Close Chat");
		alice.await("bob left " + alice.conf.name);
	}
}
