import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 12: the wait screen of a request that gets no answer, and # to leave it. */
public class WaitScreenTest
{
	@Test
	public void poundCancelsTheRequestAndReturnsToTheMainMenu() throws Exception
	{
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Phone phone = Phone.atMainMenu("--propertiesjad", StubServer.descriptor(silent.getLocalPort()));
			GSMS app = phone.app;
			int up = phone.game(Canvas.UP);
			phone.press(app.serviceMenu, up, up, up, Phone.LEFT);
			phone.waitFor(app.utilityList).setSelectedIndex(1, true);
			app.commandAction(List.SELECT_COMMAND, app.utilityList);
			app.wordField.setString("book");
			phone.command(app.dictForm, app.okCommand);
			phone.waitFor(app.waitScreen);
			phone.until(() -> app.waitScreen.frame > 3);
			assertEquals("DDang ke^'t no^'i ...", app.waitScreen.message);

			phone.press(app.waitScreen, Phone.POUND);
			phone.waitFor(app.serviceMenu);
			assertFalse(app.waitScreen.running);
			phone.until(() -> !app.worker.isAlive());
			Phone.sleep(200);
			assertSame(app.serviceMenu, phone.screen());
		}
	}
}
