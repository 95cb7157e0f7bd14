package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import main.Yamee;

public class ChatTest {
	static class Buddy2 implements ChatListener {
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		public void onTyping(TypingEvent t) { }
		public void onMessage(BaseException m) { got.add(m.getSender() + ": " + m.text); }
		public void onMessageSent(BaseException m) { got.add(m.getSender() + ": " + m.text); }
		public void onError(ServiceException e) { }
		public void onInputError(InputException e) { }
		public void onMail(MailMessage m) { }
		public void onOfflineMessage(BaseException m) { got.add("offline " + m.getSender() + ": " + m.text); }
		public void onDisconnect(BaseException m) { }
		public void onConnected() { }
		public void onIdle() { }
		public void onInviteRejected(BaseException m) { }
		public void onInvite(BaseException m) { }
		public void onRequest(Request r) { }
		public void onDone() { }
		public void onConferenceEvent(ConferenceEvent e) { }
		public void onConferenceJoin(ConferenceEvent e) { }
		public void onConferenceLeave(ConferenceEvent e) { }
		public void onConferenceMessage(ConferenceEvent e) { }
	}

	static org.microemu.device.j2se.J2SEMutableImage kept;
	static void dev(MidletHarness app, int code) { app.display().keyPressed(code); app.display().keyReleased(code); app.sync(); devPaint(app); }
	static void devPaint(MidletHarness app) { if (kept == null) kept = new org.microemu.device.j2se.J2SEMutableImage(176, 220); app.display().paint(kept.getGraphics()); }
	static void devShot(String f) throws Exception { java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(176, 220, java.awt.image.BufferedImage.TYPE_INT_RGB); out.getGraphics().drawImage(kept.getImage(), 0, 0, null); javax.imageio.ImageIO.write(out, "png", new java.io.File(f)); }

	@Test
	public void scratch() throws Exception {
		ymsgstub.YmsgStubServer server = new ymsgstub.YmsgStubServer(0, "stubs/accounts.txt");
		server.start();
		MidletHarness app = new MidletHarness(server.getPort()).start();
		app.login("alice", "alice123");
		Buddy2 bl = new Buddy2();
		ChatConnection bob = new ChatConnection();
		bob.setListener(bl);
		bob.login("bob", "bob123");
		Thread.sleep(300);
		app.snapshot("/tmp/i5/shots/list.png");
		TitledPage s = app.screen();
		for (int i = 0; i < s.itemCount(); i++) System.out.println(i + " " + s.getItem(i).getClass().getSimpleName() + " '" + s.getItem(i).text + "'");
		System.out.println("sel " + s.selectedIndex);
		for (int g = 0; g < 10 && !"bob".equals(app.screen().getSelectedItem().text); g++) app.key(MidletHarness.DOWN);
		System.out.println("sel " + s.selectedIndex + " " + s.getSelectedItem().text);
		devPaint(app);
		dev(app, MidletHarness.SOFT1);
		devShot("/tmp/i5/shots/devL1.png");
		dev(app, MidletHarness.DOWN);
		devShot("/tmp/i5/shots/devL2.png");
		dev(app, MidletHarness.SOFT2);
		devShot("/tmp/i5/shots/devL3.png");
		dev(app, MidletHarness.FIRE);
		devShot("/tmp/i5/shots/dev0.png");
		dev(app, MidletHarness.SOFT1);
		devShot("/tmp/i5/shots/dev1.png");
		dev(app, MidletHarness.DOWN);
		devShot("/tmp/i5/shots/dev2.png");
		Thread.sleep(1200); devPaint(app);
		devShot("/tmp/i5/shots/dev3.png");
		dev(app, MidletHarness.SOFT2);
		System.out.println("idx " + Yamee.getCanvas().currentIndex() + " " + app.screen() + " " + app.screen().title);
		app.snapshot("/tmp/i5/shots/chat0.png");
		for (char c : "4433999".toCharArray()) app.key(c);
		app.snapshot("/tmp/i5/shots/chat1.png");
		app.menu(MidletHarness.SOFT1, "Send Message");
		MidletHarness.waitFor("bob gets it", () -> bl.got.size() > 0);
		System.out.println("bob got " + bl.got);
		app.snapshot("/tmp/i5/shots/chat2.png");
		bob.sendMessage("alice", "<b>yo</b> :)");
		Thread.sleep(500);
		app.snapshot("/tmp/i5/shots/chat3.png");
		System.out.println("H=" + Yamee.getCanvas().getHeight() + " W=" + Yamee.getCanvas().getWidth() + " bar=" + ScrollableMenu.getBarHeight() + " row=" + ScrollableMenu.getRowHeight() + " text=" + Fonts.getTextFont().getHeight());
		app.key(MidletHarness.SOFT1);
		app.snapshot("/tmp/i5/shots/chatmenu.png");
		app.key(MidletHarness.SOFT2);
		s = app.screen();
		for (int i = 0; i < s.itemCount(); i++) System.out.println(i + " " + s.getItem(i).getClass().getSimpleName() + " '" + s.getItem(i).text + "'");
		app.stop();
		server.close();
	}
}
