/*
 * Runs the send, check, account, sent-messages, recent-numbers, directory and dictionary jobs
 * against a stub server process started for each test, with the app pointed at it by a descriptor
 * file. Before each test the first settings row is turned on, so the app shows Vietnamese letters
 * and the asserted texts are its decoded forms of the stub's VIQR replies. Helpers move cursors
 * only by key presses, and served waits for the background request to end before a result is read;
 * server.printed holds one line for each message the stub delivered.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4, 5, 6, 7, 9 and 10 through the real screens, against the stub server of stubs/. */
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
		// Item 2 is the settings; left toggles its first row, Vietnamese, and right goes back to
		// the menu.
		open(2);
		phone.press(app.settingsCanvas, Phone.LEFT, Phone.RIGHT);
		phone.waitFor(app.mainMenu);
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** Opens a main menu item. */
	void open(int item)
	{
		// Only down is pressed, so items above the cursor are reached by the menu wrapping from
		// its last item to its first.
		while (app.mainMenu.cursor.selected != item)
		{
			phone.press(app.mainMenu, phone.game(Canvas.DOWN));
		}
		phone.press(app.mainMenu, Phone.LEFT);
	}

	/** Waits for the account list to be loaded. */
	void accounts()
	{
		// A null loaderThread is taken as the sign that the list has finished loading its items.
		phone.until(() -> phone.screen() == app.accountMenu && app.accountMenu.loaderThread == null);
	}

	/** Picks an entry of the account list's options: 0 add, 1 edit, 2 delete, 3 check, 4 back. */
	void option(int index)
	{
		// Right opens the options menu, and left picks the entry under its cursor.
		phone.press(app.accountMenu, Phone.RIGHT);
		while (app.accountMenu.menuCursor.selected != index)
		{
			phone.press(app.accountMenu, phone.game(Canvas.DOWN));
		}
		phone.press(app.accountMenu, Phone.LEFT);
	}

	void addAccount(String user, String password)
	{
		// The account list is opened only from the main menu; when already on the list, as after
		// another addAccount, it starts there.
		if (phone.screen() == app.mainMenu)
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

	/** Moves the account list to the user. */
	void select(String user)
	{
		// The assertion fails once the cursor has moved as many times as there are entries without
		// meeting the user, so a missing name ends the loop.
		for (int i = 0; !app.accountMenu.items[app.accountMenu.listCursor.selected].equals(user); i++)
		{
			assertTrue(user + " is not listed", i < app.accountMenu.items.length);
			phone.press(app.accountMenu, phone.game(Canvas.DOWN));
		}
	}

	/** Turns on a row of the settings and goes back to the main menu. */
	void turnOn(int row)
	{
		open(2);
		for (int i = 0; i < row; i++)
		{
			phone.press(app.settingsCanvas, phone.game(Canvas.DOWN));
		}
		phone.press(app.settingsCanvas, Phone.LEFT, Phone.RIGHT);
		phone.waitFor(app.mainMenu);
	}

	/** From the message form: the text, a new number and the protection code. */
	void send(String text, String number, String code)
	{
		app.contentField.setString(text);
		phone.command(app.messageForm, app.okCommand);
		// With saveNumbers on, the recent-numbers screen comes before the number box, and left on
		// its first row leads on to typing a new number.
		if (app.settingsCanvas.saveNumbers)
		{
			phone.press(app.recipientScreen, Phone.LEFT);
		}
		app.phoneBox.setString(number);
		phone.command(app.phoneBox, app.okCommand);
		code(code);
	}

	/** The protection-code screen: any key, then the code typed and OK. */
	void code(String code)
	{
		// The protection-code screen needs a key before its text box is shown.
		phone.press(app.captchaScreen, Canvas.KEY_NUM0);
		phone.waitFor(app.charBox).setString(code);
		phone.command(app.charBox, app.okCommand);
	}

	/** Sends from the message form with the right code, and goes back to the form from the result. */
	void sendFromForm(String text, String number)
	{
		send(text, number, "gsms");
		// served waits for the request thread and then for the result form, whose back command
		// returns to the message form for the next send.
		phone.command(phone.served(() -> app.resultForm), app.backCommand);
	}

	@Test
	public void sendingDeliversTheMessageAndShowsTheCountLeft()
	{
		addAccount("0912345678", "matkhau");
		phone.press(app.accountMenu, Phone.LEFT);
		// The text carries &, =, + and %, which have meanings in a form body, and the code is
		// typed in capitals; the printed line matching the text exactly shows both got through.
		// The check test reads 50 for this account, so one was taken off.
		send("Chào bạn & hẹn 7h=19h, 1+1 = 100%", "0987654321", "GSMS");
		phone.served(() -> app.resultForm);
		assertEquals("Gửi thành công\nSố tin còn: [49]", app.statusItem.getText());
		assertEquals("SMS Vinaphone 0912345678 -> 0987654321: Chào bạn & hẹn 7h=19h, 1+1 = 100%", server.printed.get(0));
		phone.command(app.resultForm, app.backCommand);
		phone.waitFor(app.messageForm);
	}

	@Test
	public void wrongPasswordAndNoMessagesLeftAreShown()
	{
		addAccount("0912345678", "sai");
		phone.press(app.accountMenu, Phone.LEFT);
		send("Hi", "0987654321", "gsms");
		phone.served(() -> app.resultForm);
		assertEquals("Sai User/Pass", app.statusItem.getText());

		phone.command(app.resultForm, app.backCommand);
		phone.command(app.messageForm, app.backCommand);
		// Back twice reaches the account list, where entry 2 deletes the wrong account before
		// another is added; neither account delivers, so printed stays empty.
		option(2);
		addAccount("0919999999", "hettin");
		phone.press(app.accountMenu, Phone.LEFT);
		send("Hi", "0987654321", "gsms");
		phone.served(() -> app.resultForm);
		assertEquals("Hết tin nhắn được gửi", app.statusItem.getText());
		assertTrue(server.printed.isEmpty());
	}

	@Test
	public void nothingIsSentWithoutTextNumberAndTheRightCode()
	{
		// Row 3 turns on the character count shown in the content field's label.
		turnOn(3);
		addAccount("0912345678", "matkhau");
		phone.press(app.accountMenu, Phone.LEFT);
		phone.command(app.messageForm, app.okCommand);
		assertSame(app.messageForm, phone.screen());
		app.contentField.setString("Hi");
		// Under MIDP, setting a field's text from code does not notify the form's item listener,
		// so the change is passed on by hand.
		app.itemStateChanged(app.contentField);
		assertEquals("Nội dung (2/130)", app.contentField.getLabel());
		phone.command(app.messageForm, app.okCommand);
		app.phoneBox.setString(" ");
		phone.command(app.phoneBox, app.okCommand);
		assertSame(app.phoneBox, phone.screen());
		app.phoneBox.setString("0987654321");
		phone.command(app.phoneBox, app.okCommand);
		code("gsm");
		// A wrong code goes back to the protection-code screen without starting a request, so
		// worker stays null.
		phone.waitFor(app.captchaScreen);
		assertNull(app.worker);
	}

	@Test
	public void checkShowsAndStoresTheCountLeft()
	{
		addAccount("0912345678", "matkhau");
		option(3);
		phone.waitFor(app.creditsForm);
		// The status is empty until Check is used; afterwards the count is kept, so reopening the
		// screen shows it at once.
		assertEquals("", app.statusItem.getText());
		phone.command(app.creditsForm, app.checkCommand);
		phone.served(() -> app.creditsForm);
		assertEquals("[50]", app.statusItem.getText());
		// Once served, the request's connection is expected to be closed, so asking it for the
		// response code throws.
		assertThrows("the connection is closed", IOException.class, () -> app.requestTask.connection.getResponseCode());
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
		// A user without a password is not saved: OK stays on the form, and back leaves the list
		// empty, which it holds as null items.
		app.userField.setString("0912345678");
		phone.command(app.accountForm, app.okCommand);
		assertSame(app.accountForm, phone.screen());
		phone.command(app.accountForm, app.backCommand);
		assertNull(app.accountMenu.items);

		addAccount("0912345678", "cu");
		// Edit fills the form from the selected account, and its OK replaces the password without
		// adding a second entry.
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
		// Utility entry 0 is the phone directory; the SELECT command is given as the list gives it
		// on a select key.
		app.commandAction(List.SELECT_COMMAND, app.utilityList);
		phone.waitFor(app.directoryForm);
		app.codeField.setString("4");
		// A lowercase name without marks finds the marked names, since the stub compares both
		// without case or marks.
		app.nameField.setString("nguyen");
		phone.command(app.directoryForm, app.okCommand);
		phone.served(() -> app.directoryForm);
		assertEquals("Nguyễn Văn An - 12 Phố Huế, Hà Nội - (4) 8221234\n"
			+ "Nguyễn Thị Bình - 45 Phố Hàng Bài, Hà Nội - (4) 8345678\n", app.statusItem.getText());
		// Back from the results restores the form's own items: the code field first, four items in
		// all.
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
		// Choice 3 picks the dictionary whose name heads the decoded reply.
		app.dictGroup.setSelectedIndex(3, true);
		phone.command(app.dictForm, app.okCommand);
		phone.served(() -> app.dictForm);
		assertEquals("Việt-Đức\nnước: Wasser; Land\n", app.statusItem.getText());
	}

	@Test
	public void deletingAnAccountKeepsOneWhoseNameStartsTheSame()
	{
		// The two user names share a prefix; deleting the shorter one must leave the longer entry
		// and its password as they were.
		addAccount("0912345678", "matkhau");
		addAccount("0912345", "khac");
		select("0912345");
		option(1);
		assertEquals("khac", app.passwordField.getString());
		phone.command(app.accountForm, app.backCommand);
		accounts();
		select("0912345");
		option(2);
		accounts();
		assertArrayEquals(new String[] {"0912345678"}, app.accountMenu.items);
		option(1);
		assertEquals("matkhau", app.passwordField.getString());
	}

	/** Sends the texts "Tin from" to "Tin to - 1" from the first account, then opens the sent messages. */
	void sendAndOpenSent(int from, int to)
	{
		open(0);
		accounts();
		phone.press(app.accountMenu, Phone.LEFT);
		for (int i = from; i < to; i++)
		{
			sendFromForm("Tin " + i, "0987654321");
		}
		phone.command(app.messageForm, app.backCommand);
		// Game left on the account list returns to the main menu, so open can reach item 1, the
		// sent messages.
		phone.press(app.accountMenu, phone.game(Canvas.LEFT));
		open(1);
		phone.until(() -> phone.screen() == app.readScreen && app.readScreen.loaderThread == null);
	}

	/** The first lines of the sent messages, which are their texts. */
	Set<String> sentTexts()
	{
		Set<String> texts = new HashSet<String>();
		for (String message : app.readScreen.messages)
		{
			// A sent message's first line is its text, so only that is kept.
			texts.add(message.substring(0, message.indexOf('\n')));
		}
		return texts;
	}

	static Set<String> texts(int from, int to)
	{
		Set<String> texts = new HashSet<String>();
		for (int i = from; i < to; i++)
		{
			texts.add("Tin " + i);
		}
		return texts;
	}

	@Test
	public void sentMessagesEachReadTheirOwnTextKeepTheNewestTwentyAndClearAll()
	{
		// Row 1 turns on saving sent messages; the texts are compared as sets, so their order on
		// the screen is not checked.
		turnOn(1);
		addAccount("0912345678", "matkhau");
		phone.press(app.accountMenu, phone.game(Canvas.LEFT));
		sendAndOpenSent(0, 12);
		assertEquals(12, app.readScreen.messages.length);
		assertEquals(texts(0, 12), sentTexts());
		// Down and left open the second message, whose form shows the same text the list holds.
		phone.press(app.readScreen, phone.game(Canvas.DOWN), Phone.LEFT);
		assertEquals(app.readScreen.messages[1], ((StringItem) phone.waitFor(app.readForm).get(0)).getText());
		phone.command(app.readForm, app.backCommand);
		phone.press(app.readScreen, phone.game(Canvas.LEFT));

		// Ten more make 22 sent; the list keeps twenty and drops Tin 0 and Tin 1, the oldest.
		sendAndOpenSent(12, 22);
		assertEquals(20, app.readScreen.messages.length);
		assertEquals(texts(2, 22), sentTexts());

		// Right then left clears all messages; the restart and a fresh load show the clearing was
		// stored.
		phone.press(app.readScreen, Phone.RIGHT, Phone.LEFT);
		phone.until(() -> phone.screen() == app.readScreen && app.readScreen.loaderThread == null);
		assertNull(app.readScreen.messages);
		phone.restart();
		app = phone.app;
		app.readScreen.startLoading();
		phone.until(() -> phone.screen() == app.readScreen && app.readScreen.loaderThread == null);
		assertNull(app.readScreen.messages);
	}

	/** The texts the recent-numbers screen draws. */
	static ArrayList<String> drawn(RecipientCanvas screen)
	{
		ArrayList<String> texts = new ArrayList<String>();
		// A Graphics that records only the strings drawn, so the rows on screen can be compared as
		// text.
		screen.paint(new Graphics()
		{
			public void drawString(String text, int x, int y, int anchor) { texts.add(text); }
			public void setColor(int rgb) {}
			public void setColor(int r, int g, int b) {}
			public void setFont(Font font) {}
			public void setClip(int x, int y, int w, int h) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawImage(Image image, int x, int y, int anchor) {}
		});
		return texts;
	}

	@Test
	public void recentNumbersShowTheNewestFirstAndPickingOneSendsToIt()
	{
		// A 128 by 128 display makes the recipient list scroll; this phone replaces the one set up
		// before the test.
		phone = Phone.atMainMenu("--resizableDevice", "128", "128", "--propertiesjad", server.jad);
		app = phone.app;
		turnOn(2);
		addAccount("0912345678", "matkhau");
		phone.press(app.accountMenu, Phone.LEFT);
		for (int i = 1; i <= 5; i++)
		{
			// Five sends to 0901111111 through 0905555555, each passing the recent-numbers screen
			// by its first row, the one for a new number.
			sendFromForm("Hi", "090" + i + i + i + i + i + i + i);
		}
		phone.command(app.messageForm, app.okCommand);
		// Up from the first row wraps to the last, the oldest number, and scrolls so the
		// new-number row is off screen while the newest number is still drawn.
		phone.press(app.recipientScreen, phone.game(Canvas.UP));
		assertTrue("the list scrolls", app.recipientScreen.cursor.top > 0);
		ArrayList<String> rows = drawn(app.recipientScreen);
		assertTrue(rows.contains("0905555555"));
		assertFalse(rows.contains(app.textCodec.decode("The^m mo+'i")));
		phone.press(app.recipientScreen, Phone.LEFT);
		code("gsms");
		phone.served(() -> app.resultForm);
		// The sixth delivery goes to the oldest number, the one picked from the list.
		assertTrue(server.printed.get(5).contains("-> 0901111111: Hi"));
	}
}
