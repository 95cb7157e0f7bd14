package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import main.Yamee;

/** The rules under the chat jobs: history store, multitap input, markup text, emoticons and buzz drawing. */
public class ChatRulesTest {
	private static MidletHarness app;

	@BeforeClass
	public static void start() throws Exception {
		app = new MidletHarness(0).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void historyStoreKeepsLinesPerContactUntilDeleted() {
		HistoryStore.addEntry("hb", "hb(10:00): one");
		HistoryStore.addEntry("hc", "hc(10:01): other");
		HistoryStore.addEntry("hb", "me(10:02): two");
		String[] hbLines = HistoryStore.listEntries("hb");
		assertEquals(2, hbLines.length);
		assertTrue(String.join("|", hbLines), String.join("|", hbLines).matches("hb\\(10:00\\): one\\|me\\(10:02\\): two|me\\(10:02\\): two\\|hb\\(10:00\\): one"));
		assertNull(HistoryStore.listEntries("hx"));
		assertNull(HistoryStore.listEntries(""));
		HistoryStore.deleteEntries("hb");
		MidletHarness.waitFor("hb's lines deleted", () -> HistoryStore.listEntries("hb") == null);
		assertArrayEquals(new String[] { "hc(10:01): other" }, HistoryStore.listEntries("hc"));
	}

	/** A line is stored under the chat partner, whichever way it came; buzzes are not stored. */
	@Test
	public void historyGoesUnderTheChatPartner() {
		// the chats exist first: a new chat reads its history on a thread, and the emulator's RMS
		// closes a store for every thread when one of them closes it
		Yamee.settings.historyEnabled = false;
		for (String chat : new String[] { "kb", "offline message", "kd", "ke" }) Yamee.addOrUpdateContact(chat, "", "");
		Yamee.settings.historyEnabled = true;
		Yamee.addOrUpdateContact("kb", "kb", "live hi"); // received (LoginTask.onMessage)
		Yamee.addOrUpdateContact("offline message", "kc", "while away"); // LoginTask.onOfflineMessage
		Yamee.addOrUpdateContact("kd", "me", "to many", false); // MessageBox (Send to many)
		Yamee.addOrUpdateContact("ke", "ke", "<ding>"); // received buzz
		assertTrue(HistoryStore.listEntries("kb")[0].matches("kb\\(.*\\): live hi"));
		assertTrue(HistoryStore.listEntries("kc")[0].matches("kc\\(.*\\): while away"));
		assertTrue(HistoryStore.listEntries("kd")[0].matches("me\\(.*\\): to many"));
		assertNull(HistoryStore.listEntries("ke"));
		assertNull(HistoryStore.listEntries("me"));
		assertNull(HistoryStore.listEntries("offline message"));
		assertEquals("kb: live hi", Yamee.contacts[Yamee.indexOfContact("kb")].getItem(0).text);
		Yamee.contacts = null; // no chat open: closing one is a no-op
		Yamee.removeContact("kb");
		assertEquals(0, Yamee.getContactCount());
	}

	@Test
	public void multitapTypesLettersAndCyclesCase() {
		TextInputItem in = new TextInputItem(1, 100, "Input Text", Yamee.getCanvas(), Yamee.getDisplay());
		keys(in, "4433999"); // g h, d e, w x y: a repeat within the time-out replaces the letter
		assertEquals("hey", in.getText());
		in.resetCursor(); // the letter is final: the same key starts a new one
		keys(in, "9#22#22#0**"); // ABC, 123, abc again; '*' cycles symbols
		assertEquals("heywB22 +", in.getText());
		in.handleKey(KeyMap.clearKey, 0);
		assertEquals("heywB22 ", in.getText());
	}

	private static void keys(TextInputItem in, String keys) {
		for (char c : keys.toCharArray()) assertTrue(in.handleKey(c, 0));
	}

	@Test
	public void markupIsReducedToItsText() {
		MarkupParser p = new MarkupParser();
		assertEquals("hi there", p.extractText("<font face=\"Arial\" size=\"10\">hi <B>there</b></font>"));
		assertEquals("bold red", p.extractText("\u001b[1mbold\u001b[x1m \u001b[#ff0000mred"));
		assertEquals("a\nb c", p.extractText("a<br>b <#00ff00>c"));
		assertEquals("<ding>", p.extractText("<ding>"));
		assertEquals("1 < 2", p.extractText("1 < 2"));
		assertEquals("red text", p.extractText("<#f00>red text"));
	}

	@Test
	public void emoticonsDrawAsIconsAndBuzzInRed() {
		// the earliest emoticon first, and of two at one place the longer
		assertEquals(Arrays.asList("bob: hi @0", "icon", " ok @0", "icon"),
				draw(new SmileyTextItem("bob", "10:00", "hi :)) ok :-SS", false)));
		assertEquals(Arrays.asList("alice: @0", "BUZZ!!!@ff0000"), draw(new SmileyTextItem("alice", "", "BUZZ!!!", false)));
	}

	/** An emoticon whose icon cannot be cut from the sheet is drawn as its text. */
	@Test(timeout = 10000)
	public void emoticonWithoutIconDrawsAsText() {
		UiHelper.smileySheet = Image.createImage(16, 16); // holds the first icon only
		Emoticons.emoticonImages[1] = null;
		assertEquals(Arrays.asList("bob: a @0", ":(@0", " b@0"), draw(new SmileyTextItem("bob", "", "a :( b", false)));
	}

	/** Back to the real sheet after each case (also when one timed out still drawing). */
	@After
	public void realSmileySheet() {
		UiHelper.smileySheet = null;
		Emoticons.emoticonImages[1] = null;
	}

	/** A check item wrapped to a width shows, and is measured by, the text set later. */
	@Test
	public void wrappedCheckItemTakesNewText() {
		CheckItem box = new CheckItem("Remember", 0);
		box.setWrapWidth(200);
		box.setText("Keep");
		assertEquals(Arrays.asList("Keep@0"), draw(box));
		assertEquals(Fonts.getSmallFont().getHeight(), box.getHeight());
	}

	/** The image popup (the smiley picker's form) can be built without an image. */
	@Test
	public void imagePopupWithoutImage() {
		TitledPage page = new TitledPage("Chat");
		MessagePopup popup = new MessagePopup(page, "Insert Smiley", null, MainCanvas.getCommand(9), MainCanvas.getCommand(2), page);
		assertEquals("Insert Smiley", popup.getTitle());
		popup.dismiss(false);
	}

	private static List<String> draw(TextItem2 item) {
		final List<String> drawn = new ArrayList<>();
		item.paintItem(new Graphics() {
			int color;

			public void setColor(int c) {
				color = c;
			}

			public void drawString(String s, int x, int y, int anchor) {
				if (s.length() > 0) drawn.add(s + "@" + Integer.toHexString(color));
			}

			public void drawImage(Image img, int x, int y, int anchor) {
				drawn.add("icon");
			}

			public void setFont(javax.microedition.lcdui.Font f) {
			}
		}, 0, 0, 200, 20, null);
		return drawn;
	}
}
