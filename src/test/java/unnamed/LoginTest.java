package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

import main.Yamee;

/** The login screen and the session behind it (ChatConnection against the stub server). */
public class LoginTest extends StubServerTest {
	private static String popup() {
		MessagePopup p = MainCanvas.getOverlay();
		return p == null || !p.visible ? null : p.getTitle();
	}

	/** The text of the last item of the login screen (where its error line goes). */
	private String lastLine() {
		return app.screen().getItem(app.screen().itemCount() - 1).text;
	}

	private void attempt(String id, String password) {
		app.fill(0, id);
		app.fill(1, password);
		app.menu(MidletHarness.SOFT1, "Login");
	}

	@Test
	public void emptyFieldOrSpaceInTheIdIsRefusedOnTheScreen() {
		app.menu(MidletHarness.SOFT1, "Login");
		assertEquals("Please fill the required field", lastLine());
		attempt("alice", "");
		assertEquals("Please fill the required field", lastLine());
		attempt("al ice", "alice123");
		assertEquals("Spaces are not allowed", lastLine());
		assertEquals(0, Yamee.getCanvas().currentIndex());
		assertNull("no connection was tried", Yamee.connection.connection);
	}

	@Test
	public void refusedLoginAndUnreachableServerShowTheirPopupOnTheLoginScreen() throws Exception {
		attempt("alice", "wrong");
		MidletHarness.waitFor("the refusal", () -> "Invalid password".equals(popup()));
		assertEquals(0, Yamee.getCanvas().currentIndex());
		app.key(MidletHarness.SOFT2); // Back closes the popup
		assertNull(popup());
		attempt("nobody", "alice123");
		MidletHarness.waitFor("the refusal", () -> "Invalid Yahoo ID".equals(popup()));
		app.key(MidletHarness.SOFT2);
		server.close();
		attempt("alice", "alice123");
		MidletHarness.waitFor("the failure", () -> "Connection failed !".equals(popup()));
		assertEquals(0, Yamee.getCanvas().currentIndex());
	}

	/** Remember stores sq_Login; with Sign in automatically the next start logs in by itself. */
	@Test
	public void rememberedLoginSignsInAutomaticallyAtTheNextStart() throws Exception {
		app.fill(0, "alice");
		app.fill(1, "alice123");
		app.key(MidletHarness.DOWN); // Remember
		app.key(MidletHarness.FIRE);
		app.key(MidletHarness.DOWN); // Sign in automatically
		app.key(MidletHarness.FIRE);
		app.menu(MidletHarness.SOFT1, "Login");
		MidletHarness.waitFor("the contact list", () -> Yamee.getCanvas().currentIndex() == 1);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(SettingsStorage.readRecordStore("sq_Login")));
		assertEquals("alice", in.readUTF());
		assertEquals("alice123", in.readUTF());
		app.menu(MidletHarness.SOFT2, "Logout");
		Thread.sleep(300); // the logout thread ends the session within 200 ms
		app.stop();
		app.start();
		MidletHarness.waitFor("the automatic login", () -> Yamee.getCanvas().currentIndex() == 1
				&& Yamee.connection.connection.state == 2 && "alice".equals(Yamee.connection.connection.getCurrentUser().id));
	}

	@Test
	public void md5CryptGivesTheKnownDollarOneHash() {
		// openssl passwd -1 -salt saltsalt password
		assertEquals("$1$saltsalt$qjXMvbEw8oaL.CzflDtaK/", Md5Crypt.md5Crypt("password", "$1$saltsalt"));
	}

	private static byte[] packet(int service, long status, long session, String... fields) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String f : fields) {
			body.write(f.getBytes("UTF-8"));
			body.write(new byte[] { (byte) 0xC0, (byte) 0x80 });
		}
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write("YMSG".getBytes("US-ASCII"));
		p.write(new byte[] { 0, 10, 0, 0, (byte) (body.size() >> 8), (byte) body.size(), (byte) (service >> 8), (byte) service });
		for (int shift = 24; shift >= 0; shift -= 8) p.write((int) (status >> shift));
		for (int shift = 24; shift >= 0; shift -= 8) p.write((int) (session >> shift));
		body.writeTo(p);
		return p.toByteArray();
	}

	private static String field(YmsgPacket p, String key) {
		for (int i = 0; i + 1 < p.fields.length; i += 2) if (p.fields[i].equals(key)) return p.fields[i + 1];
		return null;
	}

	/**
	 * A hand-made server behind the login screen: the connecting screen shows while it holds the
	 * answer; the packets ChatConnection writes read back with YmsgInputStream (header, UTF-8
	 * fields); the challenge it reads is answered with the Md5Crypt values, the session id and the
	 * invisible status, and the password never crosses; a refusal shows its text on the login screen.
	 */
	@Test
	public void packetsRoundTripThroughTheChallengeAndRefusal() throws Exception {
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			raw.setSoTimeout(15000);
			app.stop();
			app = new MidletHarness(raw.getLocalPort()).start();
			app.fill(0, "zoë");
			app.fill(1, "pässwörd");
			for (int i = 0; i < 3; i++) app.key(MidletHarness.DOWN);
			app.key(MidletHarness.FIRE); // Sign in as invisible
			app.menu(MidletHarness.SOFT1, "Login");
			try (Socket s = raw.accept()) {
				s.setSoTimeout(15000);
				YmsgInputStream in = new YmsgInputStream(s.getInputStream());
				YmsgPacket auth = in.readPacket();
				assertEquals(7, Yamee.getCanvas().currentIndex());
				assertEquals("Connecting", app.screen().getItem(app.screen().itemCount() - 1).text);
				assertEquals("YMSG", auth.magic);
				assertEquals(0x57, auth.service);
				assertEquals(Arrays.asList("1", "zoë"), Arrays.asList(auth.fields));
				s.getOutputStream().write(packet(0x57, 0, 0x9abcdef0L, "1", "zoë", "94", "abcdefgh", "13", "1"));
				YmsgPacket answer = in.readPacket();
				assertEquals(0x54, answer.service);
				assertEquals(12, answer.status);
				assertEquals(0x9abcdef0, (int) answer.sessionId);
				assertEquals(Md5Crypt.md5Crypt("pässwörd", "$1$abcdefgh"), field(answer, "6"));
				assertEquals(Md5Crypt.md5Crypt(Md5Crypt.md5Crypt("pässwörd", "$1$_2S43d5f"), "$1$abcdefgh"), field(answer, "96"));
				assertTrue(field(answer, "6").startsWith("$1$abcdefgh$"));
				assertTrue(!Arrays.asList(answer.fields).contains("pässwörd"));
				s.getOutputStream().write(packet(0x54, 0xFFFFFFFFL, 0x9abcdef0L, "66", "13", "16", "Invalid password"));
				MidletHarness.waitFor("the refusal", () -> "Invalid password".equals(popup()));
			}
			assertEquals(0, Yamee.getCanvas().currentIndex());
			assertEquals(0, Yamee.connection.connection.state);
		}
	}
}
