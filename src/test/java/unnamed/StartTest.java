package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.Yamee;

/** The README's start: the MIDlet opens in MicroEmulator and, after the splash, shows the login screen. */
public class StartTest {
	@Test
	public void opensOnTheLoginScreen() throws Exception {
		MidletHarness app = new MidletHarness(0).start();
		TitledPage screen = Yamee.getCanvas().screenAt(0);
		assertTrue(screen instanceof LoginScreen);
		assertTrue(Yamee.getCanvas().currentScreen() == screen);
		int inputs = 0;
		for (int i = 0; i < screen.itemCount(); i++) {
			if (screen.getItem(i) instanceof TextInputItem) inputs++;
		}
		assertTrue("the ID and password fields", inputs == 2);
		app.snapshot("target/start.png");
		app.stop();
	}
}
