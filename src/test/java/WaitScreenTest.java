/*
 * Runs a dictionary lookup against a port that never answers and against one nothing listens on,
 * checking the wait screen, leaving it with the pound key, and the error alert. Each test writes
 * its own descriptor, so no stub server runs.
 */
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: the wait screen of a request that gets no answer, and # to leave it. */
public class WaitScreenTest
{
	/** Looks the word up in the dictionary, from the main menu. */
	static void lookUp(Phone phone, String word)
	{
		GSMS app = phone.app;
		int up = phone.game(Canvas.UP);
		// Three ups from item 0 wrap to item 3, the utilities, and entry 1 there is the
		// dictionary.
		phone.press(app.mainMenu, up, up, up, Phone.LEFT);
		phone.waitFor(app.utilityList).setSelectedIndex(1, true);
		app.commandAction(List.SELECT_COMMAND, app.utilityList);
		app.wordField.setString(word);
		phone.command(app.dictForm, app.okCommand);
		phone.waitFor(app.waitScreen);
	}

	@Test
	public void poundCancelsTheRequestAndReturnsToTheMainMenu() throws Exception
	{
		// A bound socket that never accepts or replies keeps the request waiting; the frame
		// counting up shows the wait animation runs.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Phone phone = Phone.atMainMenu("--propertiesjad", StubServer.descriptor(silent.getLocalPort()));
			GSMS app = phone.app;
			lookUp(phone, "book");
			phone.until(() -> app.waitScreen.frame > 3);
			assertEquals("DDang ke^'t no^'i ...", app.waitScreen.message);

			phone.press(app.waitScreen, Phone.POUND);
			phone.waitFor(app.mainMenu);
			assertFalse(app.waitScreen.running);
			// After the request thread ends, a short pause checks that it does not replace the
			// main menu it was cancelled from.
			phone.until(() -> !app.worker.isAlive());
			Phone.sleep(200);
			assertSame(app.mainMenu, phone.screen());
		}
	}

	@Test
	public void aRequestThatCannotConnectShowsTheErrorThenTheMainMenu() throws Exception
	{
		// freePort closes its socket before returning, so nothing listens on that port and the
		// connection is refused.
		Phone phone = Phone.atMainMenu("--propertiesjad", StubServer.descriptor(StubServer.freePort()));
		GSMS app = phone.app;
		lookUp(phone, "book");
		phone.until(() -> phone.screen() instanceof Alert);
		assertEquals("Error: Can't connect", ((Alert) phone.screen()).getString());
		assertFalse(app.waitScreen.running);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, phone.screen());
		phone.waitFor(app.mainMenu);
	}
}
