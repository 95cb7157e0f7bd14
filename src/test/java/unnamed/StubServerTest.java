package unnamed;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;

import main.Yamee;

/** The fixture of the tests that run the MIDlet against the stub server: a fresh server and MIDlet for each test. */
public abstract class StubServerTest {
	protected ymsgstub.YmsgStubServer server;
	protected MidletHarness app;

	@Before
	public void startServerAndMidlet() throws Exception {
		server = new ymsgstub.YmsgStubServer(0, "stubs/accounts.txt");
		server.start();
		app = new MidletHarness(server.getPort()).start();
	}

	/** Unless the test ended the MIDlet itself (Exit): its session, then the MIDlet; then the server. */
	@After
	public void stopMidletAndServer() throws Exception {
		if (Yamee.getInstance() != null && MIDletBridge.getMIDletContext(Yamee.getInstance()) != null) {
			// ends the MIDlet's session quietly, so its reader does not report the closed server to the next start
			// (no logout: on its LOGOFF the server may close the socket before this side marks the end as its own)
			if (Yamee.connection.connection != null) Yamee.connection.connection.shutdown();
			app.stop();
		}
		server.close();
	}

	/** A second user beside the MIDlet's: its own ChatConnection, logged in, its events to listener. */
	protected static ChatConnection session(String id, ChatListener listener) throws Exception {
		ChatConnection c = new ChatConnection();
		c.setListener(listener);
		c.login(id, id + "123");
		return c;
	}
}
