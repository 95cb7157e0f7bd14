/*
 * Stand-in for the YMSG instant-messaging servers, for running and testing the MIDlet on one machine.
 * It speaks the YMSG framing (20-byte "YMSG" header, body of key/value fields each ended by 0xC0 0x80)
 * on a loopback port and answers the services listed in stubs/README.md, the contract with
 * unnamed.ChatConnection. Plain Java 8, no dependencies. Accounts come from a data file (stubs/accounts.txt).
 *
 *   java -cp <classes> ymsgstub.YmsgStubServer <port> stubs/accounts.txt     (port 0 = any free port)
 *
 * Standard input takes commands:  mail <to> <from-name> <from-address> <subject...>
 *                                 typing <to> <from>
 */
package ymsgstub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class YmsgStubServer {
	// Services (header bytes 10-11), the ones ChatConnection uses
	static final int LOGON = 0x01, LOGOFF = 0x02, MESSAGE = 0x06, NEWMAIL = 0x0b, CONFINVITE = 0x18, CONFLOGON = 0x19,
			CONFDECLINE = 0x1a, CONFLOGOFF = 0x1b, CONFMSG = 0x1d, NOTIFY = 0x4b, AUTHRESP = 0x54, LIST = 0x55, AUTH = 0x57,
			ADDBUDDY = 0x83, REMBUDDY = 0x84, STATUS_UPDATE = 0xc6, BUDDY_AUTH = 0xd6;
	static final long STATUS_ERROR = 0xFFFFFFFFL, STATUS_NOTIFY = 1, STATUS_ASK = 3, STATUS_OFFLINE = 5;
	static final long INVISIBLE = 12, CUSTOM = 99;

	/** One account of the data file, with what the server keeps for it. */
	static final class Account {
		final String id, password;
		final Map<String, List<String>> groups = new LinkedHashMap<>();
		/** Buddies this account asked to add, not yet answered: buddy id -> request text. */
		final Map<String, String> pending = new LinkedHashMap<>();
		/** Packets kept while the account is offline (messages, answers to its requests). */
		final List<Packet> stored = new ArrayList<>();
		Session session;

		Account(String id, String password) {
			this.id = id;
			this.password = password;
		}

		boolean lists(String buddy) {
			for (List<String> ids : groups.values()) if (ids.contains(buddy)) return true;
			return false;
		}
	}

	/** A conference: room, host, members in it and users invited. */
	static final class Conference {
		final String room, host;
		final Set<String> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>();

		Conference(String room, String host) {
			this.room = room;
			this.host = host;
		}
	}

	/** A YMSG packet: service, status, session id and fields (key, value, key, value...). */
	static final class Packet {
		final int service;
		final long status;
		long sessionId;
		final List<String> fields = new ArrayList<>();

		Packet(int service, long status, String... keyValues) {
			this.service = service;
			this.status = status;
			fields.addAll(Arrays.asList(keyValues));
		}

		Packet add(String key, String value) {
			fields.add(key);
			fields.add(value == null ? "" : value);
			return this;
		}

		String get(String key) {
			for (int i = 0; i + 1 < fields.size(); i += 2) if (fields.get(i).equals(key)) return fields.get(i + 1);
			return null;
		}

		List<String> all(String key) {
			List<String> values = new ArrayList<>();
			for (int i = 0; i + 1 < fields.size(); i += 2) if (fields.get(i).equals(key)) values.add(fields.get(i + 1));
			return values;
		}

		byte[] toBytes() {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (String f : fields) {
				byte[] b = f.getBytes(StandardCharsets.UTF_8);
				body.write(b, 0, b.length);
				body.write(0xC0);
				body.write(0x80);
			}
			byte[] data = body.toByteArray();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write('Y'); all.write('M'); all.write('S'); all.write('G');
			all.write(0); all.write(10); all.write(0); all.write(0);
			all.write(data.length >> 8); all.write(data.length);
			all.write(service >> 8); all.write(service);
			writeInt(all, status);
			writeInt(all, sessionId);
			all.write(data, 0, data.length);
			return all.toByteArray();
		}

		private static void writeInt(ByteArrayOutputStream out, long v) {
			out.write((int) (v >> 24)); out.write((int) (v >> 16)); out.write((int) (v >> 8)); out.write((int) v);
		}

		static Packet read(DataInputStream in) throws IOException {
			byte[] h = new byte[20];
			in.readFully(h);
			if (h[0] != 'Y' || h[1] != 'M' || h[2] != 'S' || h[3] != 'G') throw new IOException("Bad YMSG header");
			int length = ((h[8] & 0xff) << 8) | (h[9] & 0xff);
			Packet p = new Packet(((h[10] & 0xff) << 8) | (h[11] & 0xff), readInt(h, 12));
			p.sessionId = readInt(h, 16);
			byte[] body = new byte[length];
			in.readFully(body);
			int start = 0;
			for (int i = 0; i + 1 < body.length; i++) {
				if ((body[i] & 0xff) == 0xC0 && (body[i + 1] & 0xff) == 0x80) {
					p.fields.add(new String(body, start, i - start, StandardCharsets.UTF_8));
					start = i + 2;
					i++;
				}
			}
			return p;
		}

		private static long readInt(byte[] h, int at) {
			return ((long) (h[at] & 0xff) << 24) | ((h[at + 1] & 0xff) << 16) | ((h[at + 2] & 0xff) << 8) | (h[at + 3] & 0xff);
		}
	}

	/** One client connection; its account is set once the login is accepted. */
	final class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		final long sessionId;
		String loginId, challenge;
		Account account;
		long status;
		String customText = "";
		String busy = "0";

		Session(Socket socket, long sessionId) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.sessionId = sessionId;
		}

		void send(Packet p) {
			p.sessionId = sessionId;
			try {
				synchronized (out) {
					out.write(p.toBytes());
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		boolean visible() {
			return account != null && status != INVISIBLE;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					Packet p = Packet.read(in);
					synchronized (YmsgStubServer.this) {
						handle(this, p);
					}
					if (p.service == LOGOFF || socket.isClosed()) break;
				}
			} catch (IOException e) {
				// the socket is gone: the session ends below
			} finally {
				synchronized (YmsgStubServer.this) {
					endSession(this);
				}
				close();
			}
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Conference> conferences = new LinkedHashMap<>();
	private final ServerSocket serverSocket;
	private final SecureRandom random = new SecureRandom();
	private long nextSessionId = 0x1000;

	public YmsgStubServer(int port, String accountsFile) throws IOException {
		loadAccounts(accountsFile);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts clients on a daemon thread. */
	public void start() {
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket s = serverSocket.accept();
					Session session;
					synchronized (this) {
						session = new Session(s, nextSessionId++);
					}
					Thread reader = new Thread(session, "ymsg-session-" + session.sessionId);
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					if (!serverSocket.isClosed()) e.printStackTrace();
				}
			}
		}, "ymsg-accept");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		serverSocket.close();
		synchronized (this) {
			for (Account a : accounts.values()) if (a.session != null) a.session.close();
		}
	}

	private void loadAccounts(String file) throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] parts = line.split("\\s+");
				if (parts.length < 2) continue;
				Account a = new Account(parts[0], parts[1]);
				for (int i = 2; i < parts.length; i++) {
					int colon = parts[i].indexOf(':');
					if (colon <= 0) continue;
					List<String> ids = a.groups.computeIfAbsent(parts[i].substring(0, colon), k -> new ArrayList<>());
					for (String id : parts[i].substring(colon + 1).split(",")) if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
				}
				accounts.put(a.id, a);
			}
		}
	}

	// ---------------------------------------------------------------- services

	private void handle(Session s, Packet p) {
		if (s.account == null && p.service != AUTH && p.service != AUTHRESP) return;
		switch (p.service) {
			case AUTH: challenge(s, p); break;
			case AUTHRESP: authResponse(s, p); break;
			case LOGOFF: endSession(s); break;
			case MESSAGE: message(s, p); break;
			case NOTIFY: notify(s, p); break;
			case STATUS_UPDATE: statusUpdate(s, p); break;
			case ADDBUDDY: addBuddy(s, p); break;
			case REMBUDDY: removeBuddy(s, p); break;
			case BUDDY_AUTH: buddyAuth(s, p); break;
			case CONFINVITE: conferenceInvite(s, p); break;
			case CONFLOGON: conferenceJoin(s, p); break;
			case CONFDECLINE: conferenceDecline(s, p); break;
			case CONFLOGOFF: conferenceLeave(s.account.id, p.get("57")); break;
			case CONFMSG: conferenceMessage(s, p); break;
			default: log("ignored service 0x" + Integer.toHexString(p.service) + " from " + s.account.id); break;
		}
	}

	/** AUTH (key 1 = id): answers with a fresh challenge in key 94. */
	private void challenge(Session s, Packet p) {
		s.loginId = p.get("1");
		StringBuilder c = new StringBuilder();
		for (int i = 0; i < 8; i++) c.append(CRYPT_ALPHABET.charAt(random.nextInt(64)));
		s.challenge = c.toString();
		s.send(new Packet(AUTH, 0).add("1", s.loginId).add("94", s.challenge).add("13", "1"));
	}

	/**
	 * AUTHRESP (key 0 = id, 6 and 96 = the two crypt values, packet status = the login status): checks both
	 * values against the account's password; a refusal is AUTHRESP with status -1, key 66 (3 unknown id,
	 * 13 wrong password) and key 16 (text), and the socket is closed.
	 */
	private void authResponse(Session s, Packet p) {
		String id = p.get("0");
		Account a = id == null ? null : accounts.get(id);
		if (s.challenge == null || a == null || !id.equals(s.loginId)) {
			refuse(s, "3", "Invalid Yahoo ID");
			return;
		}
		String salt = "$1$" + s.challenge;
		String expected6 = md5Crypt(a.password, salt);
		String expected96 = md5Crypt(md5Crypt(a.password, "$1$_2S43d5f"), salt);
		s.challenge = null;
		if (!expected6.equals(p.get("6")) || !expected96.equals(p.get("96"))) {
			refuse(s, "13", "Invalid password");
			return;
		}
		if (a.session != null) {
			// Logged in elsewhere: the older session ends.
			Session old = a.session;
			old.send(new Packet(LOGOFF, 0).add("66", "42").add("16", "Logged in from another place"));
			endSession(old);
			old.close();
		}
		s.account = a;
		a.session = s;
		s.status = p.status == INVISIBLE ? INVISIBLE : 0;
		log(a.id + " logged in" + (s.status == INVISIBLE ? " (invisible)" : ""));
		// The groups, then the logon with the status of every buddy this user sees online.
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, List<String>> g : a.groups.entrySet()) list.append(g.getKey()).append(':').append(String.join(",", g.getValue())).append('\n');
		s.send(new Packet(LIST, 0).add("87", list.toString()).add("89", a.id));
		Packet logon = new Packet(LOGON, 0).add("0", a.id).add("1", a.id);
		int count = 0;
		for (String buddy : buddiesOf(a)) {
			if (sees(a, buddy)) {
				addStatus(logon, accounts.get(buddy).session);
				count++;
			}
		}
		logon.add("8", String.valueOf(count));
		s.send(logon);
		// What waited for this user: stored messages and answers, then requests still open.
		for (Packet stored : a.stored) s.send(stored);
		a.stored.clear();
		for (Account other : accounts.values()) {
			if (other.pending.containsKey(a.id)) s.send(request(other.id, a.id, other.pending.get(a.id)));
		}
		if (s.visible()) announce(a, LOGON);
	}

	private void refuse(Session s, String code, String text) {
		log("login refused for " + s.loginId + ": " + text);
		s.send(new Packet(AUTHRESP, STATUS_ERROR).add("66", code).add("16", text));
		s.close();
	}

	/** Ends a session: its watchers see it go offline and it leaves its conferences. */
	private void endSession(Session s) {
		Account a = s.account;
		if (a == null || a.session != s) return;
		boolean wasVisible = s.visible();
		for (Conference c : new ArrayList<>(conferences.values())) {
			c.invited.remove(a.id);
			if (c.members.contains(a.id)) conferenceLeave(a.id, c.room);
		}
		a.session = null;
		s.account = null;
		if (wasVisible) announce(a, LOGOFF);
		log(a.id + " logged out");
	}

	/** MESSAGE (1 = from, 5 = to, 14 = text): relayed live, or kept until the addressee logs in. */
	private void message(Session s, Packet p) {
		String to = p.get("5");
		Account target = to == null ? null : accounts.get(to);
		if (target == null) {
			s.send(new Packet(MESSAGE, STATUS_ERROR).add("5", to).add("16", "User " + to + " does not exist"));
			return;
		}
		if (target.session != null) {
			target.session.send(new Packet(MESSAGE, STATUS_NOTIFY).add("4", s.account.id).add("5", to).add("14", p.get("14")).add("97", "1"));
		} else {
			target.stored.add(new Packet(MESSAGE, STATUS_OFFLINE).add("4", s.account.id).add("5", to).add("14", p.get("14"))
					.add("15", String.valueOf(System.currentTimeMillis() / 1000)).add("97", "1"));
		}
	}

	/** NOTIFY (typing: 5 = to, 49 = TYPING, 13 = 1/0): relayed to an online addressee. */
	private void notify(Session s, Packet p) {
		Account target = accounts.get(p.get("5"));
		if (target != null && target.session != null) {
			target.session.send(new Packet(NOTIFY, STATUS_NOTIFY).add("4", s.account.id).add("5", target.id)
					.add("49", p.get("49")).add("13", p.get("13")).add("14", " "));
		}
	}

	/** STATUS_UPDATE (10 = code, 19 = custom text, 47 = busy flag): watchers get it; 12 = invisible. */
	private void statusUpdate(Session s, Packet p) {
		boolean wasVisible = s.visible();
		try {
			s.status = Long.parseLong(p.get("10"));
		} catch (NumberFormatException | NullPointerException e) {
			s.status = 0;
		}
		s.customText = s.status == CUSTOM && p.get("19") != null ? p.get("19") : "";
		s.busy = "1".equals(p.get("47")) ? "1" : "0";
		log(s.account.id + " status " + s.status + (s.customText.isEmpty() ? "" : " \"" + s.customText + "\""));
		if (wasVisible && !s.visible()) announce(s.account, LOGOFF);
		else if (!wasVisible && s.visible()) announce(s.account, LOGON);
		else if (s.visible()) announce(s.account, STATUS_UPDATE);
	}

	/**
	 * ADDBUDDY (7 = buddy, 65 = group, 14 = request text). If the buddy asked to add this user, no request is
	 * needed and the buddy's request is taken as accepted; otherwise a buddy not listed before is asked (now or at
	 * his next login), also when he lists this user. The answer is ADDBUDDY with 66 = 0 and the buddy's status when seen.
	 */
	private void addBuddy(Session s, Packet p) {
		Account me = s.account;
		String id = p.get("7"), group = p.get("65");
		if (group == null || group.isEmpty()) group = "Friends";
		Account buddy = id == null ? null : accounts.get(id);
		if (buddy == null || buddy == me) {
			s.send(new Packet(ADDBUDDY, STATUS_ERROR).add("1", me.id).add("7", id).add("65", group).add("66", "3")
					.add("16", "User " + id + " does not exist"));
			return;
		}
		boolean known = me.lists(id);
		List<String> ids = me.groups.computeIfAbsent(group, k -> new ArrayList<>());
		if (!ids.contains(id)) ids.add(id);
		if (buddy.pending.containsKey(me.id)) {
			me.pending.remove(id);
			if (buddy.pending.remove(me.id) != null) accepted(me, buddy);
		} else if (!known || me.pending.containsKey(id)) {
			me.pending.put(id, p.get("14") == null ? "" : p.get("14"));
			if (buddy.session != null) buddy.session.send(request(me.id, buddy.id, me.pending.get(id)));
		}
		Packet ack = new Packet(ADDBUDDY, 0).add("1", me.id).add("7", id).add("65", group).add("66", "0");
		if (sees(me, id)) addStatus(ack, buddy.session);
		s.send(ack);
	}

	/** REMBUDDY (7 = buddy, 65 = group): answered with REMBUDDY, 66 = 0. */
	private void removeBuddy(Session s, Packet p) {
		Account me = s.account;
		String id = p.get("7"), group = p.get("65");
		List<String> ids = me.groups.get(group);
		if (ids != null) ids.remove(id);
		if (!me.lists(id)) me.pending.remove(id);
		s.send(new Packet(REMBUDDY, 0).add("1", me.id).add("7", id).add("65", group).add("66", "0"));
	}

	/** BUDDY_AUTH (5 = requester, 13 = 1 accept / 2 reject, 14 = reason): the requester is told. */
	private void buddyAuth(Session s, Packet p) {
		Account me = s.account;
		Account requester = accounts.get(p.get("5"));
		if (requester == null || !requester.pending.containsKey(me.id)) return;
		requester.pending.remove(me.id);
		if ("1".equals(p.get("13"))) {
			accepted(me, requester);
		} else {
			for (List<String> ids : requester.groups.values()) ids.remove(me.id);
			deliver(requester, new Packet(BUDDY_AUTH, 0).add("4", me.id).add("5", requester.id).add("13", "2").add("14", p.get("14")));
		}
	}

	/** requester's request to add accepter was accepted: requester is told and sees accepter's status. */
	private void accepted(Account accepter, Account requester) {
		deliver(requester, new Packet(BUDDY_AUTH, 0).add("4", accepter.id).add("5", requester.id).add("13", "1"));
		if (requester.session != null && accepter.session != null && accepter.session.visible()) {
			requester.session.send(addStatus(new Packet(LOGON, 0).add("0", requester.id), accepter.session));
		}
	}

	private Packet request(String from, String to, String text) {
		Packet p = new Packet(BUDDY_AUTH, STATUS_ASK).add("4", from).add("5", to);
		return text == null || text.isEmpty() ? p : p.add("14", text);
	}

	/** CONFINVITE (50 = host, 57 = room, 58 = text, 52 = each invitee): online invitees get the invitation. */
	private void conferenceInvite(Session s, Packet p) {
		String room = p.get("57");
		if (room == null) return;
		Conference c = conferences.get(room);
		if (c == null) {
			c = new Conference(room, s.account.id);
			conferences.put(room, c);
		}
		c.members.add(s.account.id);
		for (String id : p.all("52")) {
			Account invitee = accounts.get(id);
			if (invitee == null || invitee.session == null || c.members.contains(id)) continue;
			c.invited.add(id);
			Packet invite = new Packet(CONFINVITE, 0).add("1", id).add("50", c.host).add("57", room).add("58", p.get("58")).add("13", "0");
			for (String m : c.members) invite.add("53", m);
			invitee.session.send(invite);
		}
		log(s.account.id + " invited " + p.all("52") + " to " + room);
	}

	/** CONFLOGON (57 = room): the joiner gets every member (53), the members get the joiner. */
	private void conferenceJoin(Session s, Packet p) {
		String me = s.account.id;
		Conference c = conferences.get(p.get("57"));
		if (c == null) {
			s.send(new Packet(CONFLOGON, STATUS_ERROR).add("57", p.get("57")).add("16", "Conference closed"));
			return;
		}
		c.invited.remove(me);
		c.members.add(me);
		Packet all = new Packet(CONFLOGON, 0).add("1", me).add("57", c.room);
		for (String m : c.members) all.add("53", m);
		s.send(all);
		for (String m : c.members) {
			if (!m.equals(me)) sendTo(m, new Packet(CONFLOGON, 0).add("1", m).add("57", c.room).add("53", me));
		}
	}

	/** CONFDECLINE (57 = room, 14 = reason): the members get 54 = the one who declined. */
	private void conferenceDecline(Session s, Packet p) {
		Conference c = conferences.get(p.get("57"));
		if (c == null) return;
		c.invited.remove(s.account.id);
		for (String m : c.members) {
			sendTo(m, new Packet(CONFDECLINE, 0).add("1", m).add("54", s.account.id).add("57", c.room).add("14", p.get("14")));
		}
	}

	/** CONFLOGOFF (57 = room): the members left get 56 = the one who left; an empty conference ends. */
	private void conferenceLeave(String id, String room) {
		Conference c = conferences.get(room);
		if (c == null || !c.members.remove(id)) return;
		for (String m : c.members) sendTo(m, new Packet(CONFLOGOFF, 0).add("1", m).add("56", id).add("57", c.room));
		if (c.members.isEmpty()) conferences.remove(room);
	}

	/** CONFMSG (57 = room, 14 = text): every other member gets it with 3 = the sender. */
	private void conferenceMessage(Session s, Packet p) {
		Conference c = conferences.get(p.get("57"));
		if (c == null || !c.members.contains(s.account.id)) return;
		for (String m : c.members) {
			if (!m.equals(s.account.id)) {
				sendTo(m, new Packet(CONFMSG, 0).add("1", m).add("3", s.account.id).add("57", c.room).add("14", p.get("14")).add("97", "1"));
			}
		}
	}

	// ---------------------------------------------------------------- presence helpers

	private List<String> buddiesOf(Account a) {
		List<String> all = new ArrayList<>();
		for (List<String> ids : a.groups.values()) for (String id : ids) if (!all.contains(id)) all.add(id);
		return all;
	}

	/** viewer sees buddy online: listed, accepted, online and not invisible. */
	private boolean sees(Account viewer, String buddy) {
		Account b = accounts.get(buddy);
		return b != null && viewer.lists(buddy) && !viewer.pending.containsKey(buddy) && b.session != null && b.session.visible();
	}

	/** One buddy record: 7 = id, 10 = status code, 19 = custom text, 47 = busy flag. */
	private Packet addStatus(Packet p, Session buddy) {
		p.add("7", buddy.account.id).add("10", String.valueOf(buddy.status));
		if (buddy.status == CUSTOM) p.add("19", buddy.customText);
		return p.add("47", buddy.busy);
	}

	/** Tells every online watcher of a (who lists a, accepted) a's logon, logoff or status change. */
	private void announce(Account a, int service) {
		for (Account watcher : accounts.values()) {
			if (watcher == a || watcher.session == null || !watcher.lists(a.id) || watcher.pending.containsKey(a.id)) continue;
			Packet p = new Packet(service, STATUS_NOTIFY).add("0", watcher.id);
			if (service == LOGOFF) p.add("7", a.id).add("10", String.valueOf(0x5A55AA56L));
			else addStatus(p, a.session);
			watcher.session.send(p);
		}
	}

	private void sendTo(String id, Packet p) {
		Account a = accounts.get(id);
		if (a != null && a.session != null) a.session.send(p);
	}

	private void deliver(Account a, Packet p) {
		if (a.session != null) a.session.send(p);
		else a.stored.add(p);
	}

	// ---------------------------------------------------------------- console

	/** A console line: "mail <to> <from-name> <from-address> <subject...>" or "typing <to> <from>". */
	public synchronized String command(String line) {
		String[] words = line.trim().split("\\s+", 5);
		if (words.length >= 4 && words[0].equals("mail")) {
			Account a = accounts.get(words[1]);
			if (a == null || a.session == null) return words[1] + " is not logged in";
			a.session.send(new Packet(NEWMAIL, 0).add("9", "1").add("43", words[2]).add("42", words[3]).add("18", words.length > 4 ? words[4] : ""));
			return "mail notice sent to " + words[1];
		}
		if (words.length >= 3 && words[0].equals("typing")) {
			Account a = accounts.get(words[1]);
			if (a == null || a.session == null) return words[1] + " is not logged in";
			a.session.send(new Packet(NOTIFY, STATUS_NOTIFY).add("4", words[2]).add("5", words[1]).add("49", "TYPING").add("13", "1").add("14", " "));
			return "typing notice sent to " + words[1];
		}
		return "commands: mail <to> <from-name> <from-address> <subject...> | typing <to> <from>";
	}

	private static void log(String s) {
		System.out.println("[ymsg-stub] " + s);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java ymsgstub.YmsgStubServer <port> <accounts file>");
			System.exit(2);
		}
		YmsgStubServer server = new YmsgStubServer(Integer.parseInt(args[0]), args[1]);
		server.start();
		log("listening on 127.0.0.1:" + server.getPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null) {
			if (!line.trim().isEmpty()) log(server.command(line));
		}
		// Standard input closed: keep serving until the process is stopped.
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---------------------------------------------------------------- "$1$" crypt, as the client's Md5Crypt

	static final String CRYPT_ALPHABET = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/** MD5 crypt of password with salt "$1$<salt>[$...]"; gives "$1$<salt>$" and 22 characters. */
	static String md5Crypt(String password, String salt) {
		String[] parts = salt.split("\\$");
		String realSalt = parts.length > 2 ? parts[2] : "";
		byte[] pw = password.getBytes(StandardCharsets.UTF_8);
		byte[] saltBytes = realSalt.getBytes(StandardCharsets.UTF_8);
		MessageDigest main = md5();
		main.update(pw);
		main.update("$1$".getBytes(StandardCharsets.UTF_8));
		main.update(saltBytes);
		MessageDigest alt = md5();
		alt.update(pw);
		alt.update(saltBytes);
		alt.update(pw);
		byte[] altSum = alt.digest();
		for (int len = pw.length; len > 0; len -= 16) main.update(altSum, 0, Math.min(len, 16));
		for (int len = pw.length; len != 0; len >>>= 1) {
			if ((len & 1) == 1) main.update((byte) 0);
			else main.update(pw, 0, 1);
		}
		byte[] sum = main.digest();
		for (int i = 0; i < 1000; i++) {
			MessageDigest round = md5();
			if ((i & 1) != 0) round.update(pw); else round.update(sum);
			if (i % 3 != 0) round.update(saltBytes);
			if (i % 7 != 0) round.update(pw);
			if ((i & 1) != 0) round.update(sum); else round.update(pw);
			sum = round.digest();
		}
		StringBuilder out = new StringBuilder("$1$").append(realSalt).append('$');
		int[][] order = { { 0, 6, 12 }, { 1, 7, 13 }, { 2, 8, 14 }, { 3, 9, 15 }, { 4, 10, 5 } };
		for (int[] o : order) to64(out, ((sum[o[0]] & 0xff) << 16) | ((sum[o[1]] & 0xff) << 8) | (sum[o[2]] & 0xff), 4);
		to64(out, sum[11] & 0xff, 2);
		return out.toString();
	}

	private static void to64(StringBuilder out, int v, int n) {
		while (--n >= 0) {
			out.append(CRYPT_ALPHABET.charAt(v & 0x3f));
			v >>= 6;
		}
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
