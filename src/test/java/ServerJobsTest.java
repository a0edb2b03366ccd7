import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4, 5, 6, 9 and 10 through the real screens, against the stub server of stubs/. */
public class ServerJobsTest
{
	StubServer server;
	Phone phone;
	GSMS app;

	@Before
	public void start() throws IOException
	{
		server = new StubServer();
		phone = Phone.atMainMenu("--propertiesjad", server.jad);
		app = phone.app;
		open(2);
		phone.press(app.settingsCanvas, Phone.LEFT, Phone.RIGHT);
		phone.waitFor(app.serviceMenu);
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** Opens a main menu item. */
	void open(int item)
	{
		while (app.serviceMenu.cursor.selected != item)
		{
			phone.press(app.serviceMenu, phone.game(Canvas.DOWN));
		}
		phone.press(app.serviceMenu, Phone.LEFT);
	}

	/** Waits for the account list to be loaded. */
	void accounts()
	{
		phone.until(() -> phone.screen() == app.accountMenu && app.accountMenu.loaderThread == null);
	}

	/** Picks an entry of the account list's options: 0 add, 1 edit, 2 delete, 3 check, 4 back. */
	void option(int index)
	{
		phone.press(app.accountMenu, Phone.RIGHT);
		while (app.accountMenu.menuCursor.selected != index)
		{
			phone.press(app.accountMenu, phone.game(Canvas.DOWN));
		}
		phone.press(app.accountMenu, Phone.LEFT);
	}

	void addAccount(String user, String password)
	{
		if (phone.screen() == app.serviceMenu)
		{
			open(0);
		}
		accounts();
		option(0);
		phone.waitFor(app.accountForm);
		app.userField.setString(user);
		app.passwordField.setString(password);
		phone.command(app.accountForm, app.okCommand);
		accounts();
	}

	/** Picks the first account, writes the text, gives the number and the protection code. */
	void send(String text, String number, String code)
	{
		phone.press(app.accountMenu, Phone.LEFT);
		app.contentField.setString(text);
		phone.command(app.messageForm, app.okCommand);
		app.phoneBox.setString(number);
		phone.command(app.phoneBox, app.okCommand);
		phone.press(app.errorScreen, Canvas.KEY_NUM0);
		phone.waitFor(app.charBox).setString(code);
		phone.command(app.charBox, app.okCommand);
	}

	@Test
	public void sendingDeliversTheMessageAndShowsTheCountLeft()
	{
		addAccount("0912345678", "matkhau");
		send("Chao ban & hen 7h=19h", "0987654321", "GSMS");
		phone.served(() -> app.resultForm);
		assertEquals("Gửi thành công\nSố tin còn: [49]", app.statusItem.getText());
		assertEquals("SMS Vinaphone 0912345678 -> 0987654321: Chao ban & hen 7h=19h", server.printed.get(0));
		phone.command(app.resultForm, app.backCommand);
		phone.waitFor(app.messageForm);
	}

	@Test
	public void wrongPasswordAndNoMessagesLeftAreShown()
	{
		addAccount("0912345678", "sai");
		send("Hi", "0987654321", "gsms");
		phone.served(() -> app.resultForm);
		assertEquals("Sai User/Pass", app.statusItem.getText());

		phone.command(app.resultForm, app.backCommand);
		phone.command(app.messageForm, app.backCommand);
		option(2);
		addAccount("0919999999", "hettin");
		send("Hi", "0987654321", "gsms");
		phone.served(() -> app.resultForm);
		assertEquals("Hết tin nhắn được gửi", app.statusItem.getText());
		assertTrue(server.printed.isEmpty());
	}

	@Test
	public void nothingIsSentWithoutTextNumberAndTheRightCode()
	{
		addAccount("0912345678", "matkhau");
		phone.press(app.accountMenu, Phone.LEFT);
		phone.command(app.messageForm, app.okCommand);
		assertSame(app.messageForm, phone.screen());
		app.contentField.setString("Hi");
		phone.command(app.messageForm, app.okCommand);
		app.phoneBox.setString(" ");
		phone.command(app.phoneBox, app.okCommand);
		assertSame(app.phoneBox, phone.screen());
		app.phoneBox.setString("0987654321");
		phone.command(app.phoneBox, app.okCommand);
		phone.press(app.errorScreen, Canvas.KEY_NUM0);
		phone.waitFor(app.charBox).setString("gsm");
		phone.command(app.charBox, app.okCommand);
		phone.waitFor(app.errorScreen);
		assertNull(app.worker);
	}

	@Test
	public void checkShowsAndStoresTheCountLeft()
	{
		addAccount("0912345678", "matkhau");
		option(3);
		phone.waitFor(app.creditsForm);
		assertEquals("", app.statusItem.getText());
		phone.command(app.creditsForm, app.checkCommand);
		phone.served(() -> app.creditsForm);
		assertEquals("[50]", app.statusItem.getText());
		phone.command(app.creditsForm, app.backCommand);
		option(3);
		assertEquals("[50]", app.statusItem.getText());
	}

	@Test
	public void accountsAreEditedAndDeletedAndAnEmptyFieldSavesNothing()
	{
		open(0);
		accounts();
		option(0);
		app.userField.setString("0912345678");
		phone.command(app.accountForm, app.okCommand);
		assertSame(app.accountForm, phone.screen());
		phone.command(app.accountForm, app.backCommand);
		assertNull(app.accountMenu.items);

		addAccount("0912345678", "cu");
		option(1);
		assertEquals("0912345678", app.userField.getString());
		assertEquals("cu", app.passwordField.getString());
		app.passwordField.setString("moi");
		phone.command(app.accountForm, app.okCommand);
		accounts();
		option(1);
		assertEquals("moi", app.passwordField.getString());
		phone.command(app.accountForm, app.backCommand);
		assertArrayEquals(new String[] {"0912345678"}, app.accountMenu.items);
		option(2);
		accounts();
		assertNull(app.accountMenu.items);
	}

	@Test
	public void directoryLookupShowsTheMatchesThenBackRestoresTheFormAndClearEmptiesIt()
	{
		open(3);
		phone.waitFor(app.utilityList);
		app.commandAction(List.SELECT_COMMAND, app.utilityList);
		phone.waitFor(app.directoryForm);
		app.codeField.setString("4");
		app.nameField.setString("nguyen");
		phone.command(app.directoryForm, app.okCommand);
		phone.served(() -> app.directoryForm);
		assertEquals("Nguyễn Văn An - 12 Phố Huế, Hà Nội - (4) 8221234\n"
			+ "Nguyễn Thị Bình - 45 Phố Hàng Bài, Hà Nội - (4) 8345678\n", app.statusItem.getText());
		phone.command(app.directoryForm, app.backCommand);
		assertSame(app.codeField, app.directoryForm.get(0));
		assertEquals(4, app.directoryForm.size());
		phone.command(app.directoryForm, app.clearCommand);
		assertEquals("", app.codeField.getString());
		assertEquals("", app.nameField.getString());
	}

	@Test
	public void dictionaryLookupShowsTheMeaningFromTheChosenDictionary()
	{
		open(3);
		phone.waitFor(app.utilityList).setSelectedIndex(1, true);
		app.commandAction(List.SELECT_COMMAND, app.utilityList);
		phone.waitFor(app.dictForm);
		app.wordField.setString("nuoc");
		app.dictGroup.setSelectedIndex(3, true);
		phone.command(app.dictForm, app.okCommand);
		phone.served(() -> app.dictForm);
		assertEquals("Việt-Đức\nnước: Wasser; Land\n", app.statusItem.getText());
	}
}
