package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import main.Yamee;

/**
 * The YMSG session LoginTask holds. It connects to the server named by the MIDlet property
 * Yamee-Server (host:port), logs in by challenge and response, keeps the groups and their
 * contacts, and a reader thread turns every packet the server sends into a ChatListener call.
 * state is 0 while not connected, 1 while logging in and 2 once logged in.
 */
public final class ChatConnection implements Runnable {
	// Services (header bytes 10-11)
	private static final int	SERVICE_LOGON			= 0x01;
	private static final int	SERVICE_LOGOFF			= 0x02;
	private static final int	SERVICE_MESSAGE			= 0x06;
	private static final int	SERVICE_NEWMAIL			= 0x0b;
	private static final int	SERVICE_CONFINVITE		= 0x18;
	private static final int	SERVICE_CONFLOGON		= 0x19;
	private static final int	SERVICE_CONFDECLINE		= 0x1a;
	private static final int	SERVICE_CONFLOGOFF		= 0x1b;
	private static final int	SERVICE_CONFMSG			= 0x1d;
	private static final int	SERVICE_NOTIFY			= 0x4b;
	private static final int	SERVICE_AUTHRESP		= 0x54;
	private static final int	SERVICE_LIST			= 0x55;
	private static final int	SERVICE_AUTH			= 0x57;
	private static final int	SERVICE_ADDBUDDY		= 0x83;
	private static final int	SERVICE_REMBUDDY		= 0x84;
	private static final int	SERVICE_STATUS_UPDATE	= 0xc6;
	private static final int	SERVICE_BUDDY_AUTH		= 0xd6;

	private static final int	VERSION					= 10;
	// Packet status of an error answer (0xFFFFFFFF), of a stored message and of a request that
	// waits for the user's decision.
	private static final long	STATUS_ERROR			= -1L;
	private static final long	STATUS_OFFLINE			= 5L;
	static final long			STATUS_ASK				= 3L;
	// Status code of a contact that is not online.
	static final long			OFFLINE					= 0x5A55AA56L;

	private static final String	DEFAULT_SERVER			= "scs.msg.yahoo.com:5050";
	private static final int	LOGIN_TIMEOUT			= 30000;

	private static int			conferenceSerial		= (int) (System.currentTimeMillis() / 1000 % 10000);

	public int					state;
	public long					status;
	public String				customStatus;

	private ChatListener		listener;
	private long				loginStatus;
	private LoginAccount		currentUser;
	private String				password;
	private Vector				groups;
	private Hashtable			conferences;

	private StreamConnection	socket;
	private YmsgInputStream		in;
	private OutputStream		out;
	private Thread				reader;
	private long				sessionId;
	private boolean				closing;
	private String				loginError;
	private IOException			loginFailure;
	private final Object		lock					= new Object();

	public ChatConnection() {
		state = 0;
		status = 0;
		customStatus = null;
		loginStatus = 0;
		groups = new Vector();
		conferences = new Hashtable();
	}

	public final void setListener(ChatListener listener) {
		this.listener = listener;
	}

	/**
	 * The status the next login announces; LoginTask passes 12 when "Sign in as invisible" is on.
	 */
	public final void setLoginStatus(long code) {
		loginStatus = code;
	}

	/**
	 * Connects, answers the server's challenge and waits until the server confirms the login
	 * (state 2, listener told onConnected) or refuses it (ProtocolException with the server's
	 * text). An unreachable server gives IOException.
	 */
	public final void login(String id, String password) throws InterruptedException, ProtocolException, IOException {
		if (state != 0) { throw new IllegalStateException("Already connected"); }
		currentUser = new LoginAccount(id);
		currentUser.loginID = true;
		currentUser.primaryID = true;
		this.password = password;
		groups.removeAllElements();
		conferences.clear();
		status = loginStatus;
		customStatus = null;
		loginError = null;
		loginFailure = null;
		closing = false;
		sessionId = 0;
		state = 1;
		try {
			socket = (StreamConnection) Connector.open("socket://" + getServerAddress());
			in = new YmsgInputStream(socket.openInputStream());
			out = socket.openOutputStream();
		} catch (IOException e) {
			disconnect();
			throw e;
		}
		reader = new Thread(this);
		reader.start();
		try {
			sendPacket(SERVICE_AUTH, 0, new String[] { "1", id });
		} catch (IOException e) {
			disconnect();
			throw e;
		}
		synchronized (lock) {
			long end = System.currentTimeMillis() + LOGIN_TIMEOUT;
			while (state == 1 && loginError == null && loginFailure == null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) { break; }
				lock.wait(left);
			}
		}
		if (loginError != null) {
			disconnect();
			throw new ProtocolException(loginError);
		}
		if (loginFailure != null) {
			disconnect();
			throw loginFailure;
		}
		if (state != 2) {
			disconnect();
			throw new IOException("No answer from server");
		}
	}

	public final LoginAccount getCurrentUser() {
		return currentUser;
	}

	public final ContactGroup[] getGroups() {
		synchronized (groups) {
			ContactGroup[] list = new ContactGroup[groups.size()];
			groups.copyInto(list);
			return list;
		}
	}

	/**
	 * The first contact named id in any group, or null.
	 */
	public final Contact findContact(String id) {
		synchronized (groups) {
			for (int i = 0; i < groups.size(); i++) {
				ContactGroup group = (ContactGroup) groups.elementAt(i);
				int index = group.indexOf(id);
				if (index >= 0) { return (Contact) group.contacts().elementAt(index); }
			}
		}
		return null;
	}

	public final void sendMessage(String to, String text) throws IOException {
		requireLogin();
		sendPacket(SERVICE_MESSAGE, 0, new String[] { "1", currentUser.id, "5", to, "14", text, "97", "1" });
	}

	/**
	 * A buzz is a message whose text is "<ding>".
	 */
	public final void sendBuzz(String to) throws IOException {
		sendMessage(to, "<ding>");
	}

	/**
	 * A preset status; 12 makes the user invisible to the buddies. Clears the custom text.
	 */
	public final void setStatus(long code) throws IOException {
		requireLogin();
		sendPacket(SERVICE_STATUS_UPDATE, 0, new String[] { "10", String.valueOf(code), "19", "", "47", "0" });
		status = code;
		customStatus = null;
	}

	/**
	 * Status 99 with a custom text; busy shows the busy flag with it.
	 */
	public final void setCustomStatus(String text, boolean busy) throws IOException {
		requireLogin();
		sendPacket(SERVICE_STATUS_UPDATE, 0, new String[] { "10", "99", "19", text, "47", busy ? "1" : "0" });
		status = 99;
		customStatus = text;
	}

	/**
	 * Asks the server to add id to group; the contact is listed once the server confirms it.
	 * Adding a user who asked to add this user also accepts that request.
	 */
	public final void addBuddy(String id, String group) throws IOException {
		requireLogin();
		sendPacket(SERVICE_ADDBUDDY, 0, new String[] { "1", currentUser.id, "7", id, "65", group, "14", "" });
	}

	public final void removeContact(String id, String group) throws IOException {
		requireLogin();
		sendPacket(SERVICE_REMBUDDY, 0, new String[] { "1", currentUser.id, "7", id, "65", group });
	}

	/**
	 * Accepts id's request to add this user.
	 */
	public final void acceptContact(String id) throws IOException {
		requireLogin();
		sendPacket(SERVICE_BUDDY_AUTH, 0, new String[] { "1", currentUser.id, "5", id, "13", "1" });
	}

	/**
	 * Accepts id's request and puts id into group.
	 */
	public final void acceptContact(String id, String group) throws IOException {
		acceptContact(id);
		addBuddy(id, group);
	}

	/**
	 * Refuses the request's sender; the sender is told with reason.
	 */
	public final void rejectContact(BaseException request, String reason) throws ProtocolException, IOException {
		requireLogin();
		if (request == null || request.getSender() == null) { throw new ProtocolException("No request"); }
		sendPacket(SERVICE_BUDDY_AUTH, 0, new String[] { "1", currentUser.id, "5", request.getSender(), "13", "2", "14",
				reason == null ? "" : reason });
	}

	/**
	 * Opens a conference named after this user and invites ids with message. The listener gets
	 * onConferenceEvent with this user as sender, which opens the conference chat.
	 */
	public final void inviteConference(String[] ids, String message) throws ConferenceException, IOException {
		requireLogin();
		if (ids == null || ids.length == 0) { throw new ConferenceException("No one to invite"); }
		String me = currentUser.id;
		Buddy conference = new Buddy(me + "-" + (++conferenceSerial), me);
		conference.addMember(me);
		Vector fields = new Vector();
		addField(fields, "1", me);
		addField(fields, "50", me);
		addField(fields, "57", conference.name);
		addField(fields, "58", message);
		addField(fields, "13", "0");
		for (int i = 0; i < ids.length; i++) {
			addField(fields, "52", ids[i]);
		}
		conferences.put(conference.name, conference);
		sendPacket(SERVICE_CONFINVITE, 0, toArray(fields));
		listener.onConferenceEvent(new ConferenceEvent(this, null, me, message, conference));
	}

	public final void acceptConference(Buddy conference) throws ProtocolException, IOException {
		requireLogin();
		if (conference == null) { throw new ProtocolException("No conference"); }
		conference.addMember(currentUser.id);
		conferences.put(conference.name, conference);
		sendPacket(SERVICE_CONFLOGON, 0, new String[] { "1", currentUser.id, "3", currentUser.id, "57", conference.name });
	}

	public final void declineConference(Buddy conference, String reason) throws ProtocolException, IOException {
		requireLogin();
		if (conference == null) { throw new ProtocolException("No conference"); }
		conferences.remove(conference.name);
		sendPacket(SERVICE_CONFDECLINE, 0, new String[] { "1", currentUser.id, "3", currentUser.id, "57", conference.name, "14",
				reason == null ? "" : reason });
	}

	public final void sendConferenceMessage(Buddy conference, String text) throws IOException {
		requireLogin();
		sendPacket(SERVICE_CONFMSG, 0, new String[] { "1", currentUser.id, "3", currentUser.id, "57", conference.name, "14", text,
				"97", "1" });
	}

	public final void leaveSession(Buddy conference) throws ProtocolException, IOException {
		requireLogin();
		if (conference == null) { throw new ProtocolException("No conference"); }
		conferences.remove(conference.name);
		conference.removeMember(currentUser.id);
		sendPacket(SERVICE_CONFLOGOFF, 0, new String[] { "1", currentUser.id, "3", currentUser.id, "57", conference.name });
	}

	/**
	 * Sends the logoff, then ends the session. The session counts as closed by this side from the
	 * start, so the server closing the socket in answer is no input error.
	 */
	public final void logout() {
		closing = true;
		if (out != null && currentUser != null) {
			try {
				sendPacket(SERVICE_LOGOFF, 0, new String[] { "0", currentUser.id });
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		disconnect();
	}

	/**
	 * Closes the socket and its streams; the reader thread ends on its own.
	 */
	public final void close() throws IOException {
		closing = true;
		StreamConnection connection = socket;
		YmsgInputStream input = in;
		OutputStream output = out;
		socket = null;
		in = null;
		out = null;
		state = 0;
		try {
			if (output != null) output.close();
			if (input != null) input.close();
		} finally {
			if (connection != null) connection.close();
		}
	}

	/**
	 * Ends the session without a logoff, as after a failed socket.
	 */
	public final void disconnect() {
		try {
			close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Ends the session and lets go of the reader thread.
	 */
	public final void shutdown() {
		disconnect();
		Thread t = reader;
		reader = null;
		if (t != null && t != Thread.currentThread() && t.isAlive()) t.interrupt();
	}

	/**
	 * Ends the session and forgets the groups, conferences and status, as before the first login.
	 * The current user stays readable for screens still showing it.
	 */
	public final void reset() {
		shutdown();
		password = null;
		groups.removeAllElements();
		conferences.clear();
		status = 0;
		customStatus = null;
	}

	/**
	 * The reader thread: one packet at a time until the socket ends. A failure while logged in
	 * is reported with onInputError, unless this side closed the session.
	 */
	public final void run() {
		YmsgInputStream input = in;
		IOException failure = null;
		try {
			while (!closing && input != null) {
				YmsgPacket packet = input.readPacket();
				if (packet == null) {
					failure = new IOException();
					break;
				}
				try {
					handlePacket(packet);
				} catch (IOException e) {
					throw e;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			failure = e;
		}
		boolean wasLoggedIn = state == 2;
		boolean expected = closing;
		if (failure != null && state == 1) {
			synchronized (lock) {
				loginFailure = failure;
				lock.notifyAll();
			}
			return;
		}
		if (!expected) {
			disconnect();
			if (wasLoggedIn && failure != null) listener.onInputError(new InputException(this, failure));
		}
	}

	private void handlePacket(YmsgPacket packet) throws IOException {
		String[] f = packet.fields;
		if (packet.status == STATUS_ERROR && packet.service != SERVICE_AUTHRESP) {
			reportError(packet);
			return;
		}
		switch (packet.service) {
			case SERVICE_AUTH:
				handleChallenge(packet);
				break;
			case SERVICE_AUTHRESP:
				// Only a refusal comes back to the answer; its key 16 holds the text.
				String text = field(f, "16");
				if (text == null) { text = "3".equals(field(f, "66")) ? "Invalid Yahoo ID" : "13".equals(field(f, "66")) ? "Invalid password" : "Login failed"; }
				synchronized (lock) {
					loginError = text;
					lock.notifyAll();
				}
				break;
			case SERVICE_LIST:
				readList(field(f, "87"));
				break;
			case SERVICE_LOGON:
				readStatuses(f, true);
				if (state == 1) {
					state = 2;
					listener.onConnected();
					synchronized (lock) {
						lock.notifyAll();
					}
				}
				listener.onIdle();
				break;
			case SERVICE_STATUS_UPDATE:
				readStatuses(f, true);
				listener.onIdle();
				break;
			case SERVICE_LOGOFF:
				if (field(f, "7") != null) {
					readStatuses(f, false);
					listener.onIdle();
				} else {
					// Without a buddy id, the server ended this session.
					closing = true;
					listener.onDisconnect(new BaseException(this, currentUser.id, null, field(f, "16")));
					disconnect();
				}
				break;
			case SERVICE_MESSAGE:
				readMessages(f, packet.status == STATUS_OFFLINE);
				break;
			case SERVICE_NOTIFY:
				if ("TYPING".equals(field(f, "49")) && "1".equals(field(f, "13"))) {
					listener.onTyping(new TypingEvent(this, field(f, "5"), field(f, "4"), true));
				}
				break;
			case SERVICE_NEWMAIL:
				if (field(f, "42") != null) {
					listener.onMail(new MailMessage(this, field(f, "43"), field(f, "42"), field(f, "18")));
				} else if (field(f, "9") != null) {
					listener.onMail(new MailMessage(this, field(f, "9")));
				}
				break;
			case SERVICE_ADDBUDDY:
				addContact(field(f, "7"), field(f, "65"));
				readStatuses(f, true);
				listener.onDone();
				break;
			case SERVICE_REMBUDDY:
				removeFromGroup(field(f, "7"), field(f, "65"));
				listener.onDone();
				break;
			case SERVICE_BUDDY_AUTH:
				handleBuddyAuth(packet);
				break;
			case SERVICE_CONFINVITE:
				handleConferenceInvite(f);
				break;
			case SERVICE_CONFLOGON:
				handleConferenceJoin(f);
				break;
			case SERVICE_CONFDECLINE:
			case SERVICE_CONFLOGOFF:
				handleConferenceLeave(f, packet.service == SERVICE_CONFDECLINE ? "54" : "56");
				break;
			case SERVICE_CONFMSG:
				Buddy conference = conference(field(f, "57"), field(f, "3"));
				listener.onConferenceMessage(new ConferenceEvent(this, currentUser.id, field(f, "3"), field(f, "14"), conference));
				break;
			default:
				break;
		}
	}

	/**
	 * Answers the challenge (key 94) with two Md5Crypt values, so the password never leaves the
	 * device: key 6 is the password crypted with the challenge as salt, key 96 the same over the
	 * password's fixed-salt crypt.
	 */
	private void handleChallenge(YmsgPacket packet) throws IOException {
		sessionId = packet.sessionId;
		String challenge = field(packet.fields, "94");
		String salt = "$1$" + challenge;
		String response = Md5Crypt.md5Crypt(password, salt);
		String response2 = Md5Crypt.md5Crypt(Md5Crypt.md5Crypt(password, "$1$_2S43d5f"), salt);
		sendPacket(SERVICE_AUTHRESP, loginStatus, new String[] { "0", currentUser.id, "6", response, "96", response2, "1",
				currentUser.id });
		password = null;
	}

	/**
	 * The list is "group:id,id\n" for every group.
	 */
	private void readList(String list) {
		if (list == null) { return; }
		synchronized (groups) {
			groups.removeAllElements();
			TokenEnumeration lines = new TokenEnumeration(list, "\n");
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken();
				int colon = line.indexOf(':');
				if (colon < 0) { continue; }
				ContactGroup group = new ContactGroup(line.substring(0, colon));
				groups.addElement(group);
				TokenEnumeration ids = new TokenEnumeration(line.substring(colon + 1), ",");
				while (ids.hasMoreTokens()) {
					String id = ids.nextToken().trim();
					if (id.length() > 0 && group.indexOf(id) < 0) group.addContact(new Contact(id));
				}
			}
		}
	}

	/**
	 * Buddy records start at key 7; keys 10 (status code), 19 (custom text) and 47 (busy flag)
	 * follow. A record without key 10, or a logoff record, sets the buddy offline.
	 */
	private void readStatuses(String[] f, boolean online) {
		String id = null;
		long code = OFFLINE;
		String text = null;
		String busyFlag = "0";
		for (int i = 0; i + 1 < f.length; i += 2) {
			String key = f[i];
			if (key.equals("7")) {
				if (id != null) updateContact(id, online ? code : OFFLINE, text, busyFlag);
				id = f[i + 1];
				code = OFFLINE;
				text = null;
				busyFlag = "0";
			} else if (key.equals("10")) {
				code = parseLong(f[i + 1], code);
			} else if (key.equals("19")) {
				text = f[i + 1].length() > 0 ? f[i + 1] : null;
			} else if (key.equals("47")) {
				busyFlag = f[i + 1].length() > 0 ? f[i + 1] : "0";
			}
		}
		if (id != null) updateContact(id, online ? code : OFFLINE, text, busyFlag);
	}

	private void updateContact(String id, long code, String text, String busyFlag) {
		synchronized (groups) {
			for (int i = 0; i < groups.size(); i++) {
				ContactGroup group = (ContactGroup) groups.elementAt(i);
				int index = group.indexOf(id);
				if (index >= 0) {
					Contact contact = (Contact) group.contacts().elementAt(index);
					contact.status = code;
					contact.setStatus(code == OFFLINE ? null : text, code == OFFLINE ? "0" : busyFlag);
				}
			}
		}
	}

	private void addContact(String id, String groupName) {
		if (id == null || groupName == null) { return; }
		synchronized (groups) {
			ContactGroup group = null;
			for (int i = 0; i < groups.size(); i++) {
				if (((ContactGroup) groups.elementAt(i)).name.equals(groupName)) group = (ContactGroup) groups.elementAt(i);
			}
			if (group == null) {
				group = new ContactGroup(groupName);
				groups.addElement(group);
			}
			if (group.indexOf(id) < 0) group.addContact(new Contact(id));
		}
	}

	/**
	 * A null group removes id from every group.
	 */
	private void removeFromGroup(String id, String groupName) {
		synchronized (groups) {
			for (int i = 0; i < groups.size(); i++) {
				ContactGroup group = (ContactGroup) groups.elementAt(i);
				if (groupName != null && !group.name.equals(groupName)) { continue; }
				int index = group.indexOf(id);
				if (index >= 0) group.removeContact((Contact) group.contacts().elementAt(index));
			}
		}
	}

	/**
	 * Messages come one record per key 4 (sender) with key 14 (text); stored ones arrive at login
	 * with the offline status. A live "<ding>" is a buzz.
	 */
	private void readMessages(String[] f, boolean offline) {
		String from = null;
		String text = null;
		for (int i = 0; i + 1 < f.length; i += 2) {
			if (f[i].equals("4")) {
				if (from != null && text != null) deliverMessage(from, text, offline);
				from = f[i + 1];
				text = null;
			} else if (f[i].equals("14")) {
				text = f[i + 1];
			}
		}
		if (from != null && text != null) deliverMessage(from, text, offline);
	}

	private void deliverMessage(String from, String text, boolean offline) {
		BaseException message = new BaseException(this, currentUser.id, from, text);
		message.status = offline ? STATUS_OFFLINE : 1;
		if (offline) {
			listener.onOfflineMessage(message);
		} else if (text.trim().equals("<ding>")) {
			listener.onBuzz(message);
		} else {
			listener.onMessage(message);
		}
	}

	/**
	 * Key 13 is 1 when the other user accepted this user's request, 2 when he refused it; without
	 * it the packet is a request to add this user, which waits for the user's answer.
	 */
	private void handleBuddyAuth(YmsgPacket packet) {
		String[] f = packet.fields;
		String from = field(f, "4");
		String answer = field(f, "13");
		if ("1".equals(answer)) {
			listener.onDone();
		} else if ("2".equals(answer)) {
			removeFromGroup(from, null);
			BaseException message = new BaseException(this, currentUser.id, from, field(f, "14"));
			message.status = 2;
			listener.onInviteRejected(message);
		} else {
			BaseException request = new BaseException(this, currentUser.id, from, field(f, "14"));
			request.status = STATUS_ASK;
			listener.onInvite(request);
		}
	}

	/**
	 * Key 50 is the host, 57 the room, 58 the invitation text and 53 each member already in.
	 */
	private void handleConferenceInvite(String[] f) {
		String host = field(f, "50");
		Buddy conference = new Buddy(field(f, "57"), host);
		conference.addMember(host);
		for (int i = 0; i + 1 < f.length; i += 2) {
			if (f[i].equals("53")) conference.addMember(f[i + 1]);
		}
		conferences.put(conference.name, conference);
		listener.onConferenceEvent(new ConferenceEvent(this, currentUser.id, host, field(f, "58"), conference));
	}

	/**
	 * Each key 53 is a member in the conference; one not known before is announced as joining.
	 */
	private void handleConferenceJoin(String[] f) {
		String room = field(f, "57");
		Buddy conference = (Buddy) conferences.get(room);
		if (conference == null) { return; }
		for (int i = 0; i + 1 < f.length; i += 2) {
			if (!f[i].equals("53")) { continue; }
			String id = f[i + 1];
			if (conference.members.contains(id)) { continue; }
			conference.addMember(id);
			if (!id.equals(currentUser.id)) listener.onConferenceJoin(new ConferenceEvent(this, currentUser.id, id, null, conference));
		}
	}

	/**
	 * A member leaving or an invited user declining (key 54 or 56, with the reason in 14).
	 */
	private void handleConferenceLeave(String[] f, String key) {
		Buddy conference = (Buddy) conferences.get(field(f, "57"));
		if (conference == null) { return; }
		String id = field(f, key);
		conference.removeMember(id);
		listener.onConferenceLeave(new ConferenceEvent(this, currentUser.id, id, field(f, "14"), conference));
	}

	private Buddy conference(String room, String member) {
		Buddy conference = (Buddy) conferences.get(room);
		if (conference == null) {
			conference = new Buddy(room, member);
			conferences.put(room, conference);
		}
		conference.addMember(member);
		return conference;
	}

	private void reportError(YmsgPacket packet) {
		String text = field(packet.fields, "16");
		if (text == null) text = field(packet.fields, "14");
		listener.onError(new ServiceException(this, text, packet.service));
	}

	private void requireLogin() {
		if (state != 2 || out == null) { throw new IllegalStateException("Not logged in"); }
	}

	/**
	 * host:port from the MIDlet property Yamee-Server, else the default server.
	 */
	private static String getServerAddress() {
		String address = null;
		if (Yamee.getInstance() != null) address = Yamee.getInstance().getAppProperty("Yamee-Server");
		if (address == null || address.trim().length() == 0) address = DEFAULT_SERVER;
		return address.trim();
	}

	/**
	 * Writes one packet: the 20-byte header ("YMSG", version, length, service, status, session
	 * id) and the fields, each followed by 0xC0 0x80.
	 */
	private void sendPacket(int service, long packetStatus, String[] fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i++) {
			byte[] b = (fields[i] == null ? "" : fields[i]).getBytes("UTF-8");
			body.write(b, 0, b.length);
			body.write(0xC0);
			body.write(0x80);
		}
		byte[] data = body.toByteArray();
		byte[] header = new byte[20];
		header[0] = 'Y';
		header[1] = 'M';
		header[2] = 'S';
		header[3] = 'G';
		header[4] = (byte) (VERSION >> 8);
		header[5] = (byte) VERSION;
		header[8] = (byte) (data.length >> 8);
		header[9] = (byte) data.length;
		header[10] = (byte) (service >> 8);
		header[11] = (byte) service;
		header[12] = (byte) (packetStatus >> 24);
		header[13] = (byte) (packetStatus >> 16);
		header[14] = (byte) (packetStatus >> 8);
		header[15] = (byte) packetStatus;
		header[16] = (byte) (sessionId >> 24);
		header[17] = (byte) (sessionId >> 16);
		header[18] = (byte) (sessionId >> 8);
		header[19] = (byte) sessionId;
		OutputStream o = out;
		if (o == null) { throw new IOException("Not connected"); }
		synchronized (o) {
			o.write(header);
			o.write(data);
			o.flush();
		}
	}

	/**
	 * The value of the first field with that key, or null.
	 */
	private static String field(String[] f, String key) {
		if (f == null) { return null; }
		for (int i = 0; i + 1 < f.length; i += 2) {
			if (f[i].equals(key)) { return f[i + 1]; }
		}
		return null;
	}

	private static void addField(Vector fields, String key, String value) {
		fields.addElement(key);
		fields.addElement(value == null ? "" : value);
	}

	private static String[] toArray(Vector fields) {
		String[] list = new String[fields.size()];
		fields.copyInto(list);
		return list;
	}

	private static long parseLong(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
