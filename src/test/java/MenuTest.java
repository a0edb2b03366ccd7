/*
 * Drives the real app in the emulator through the first-run setup, the main menu, the supplier,
 * settings and about screens, pressing keys on canvases and giving commands to forms through
 * Phone. Several tests call restart on the same phone to show that what a screen stored is read
 * back at the next start. Most tests begin at the main menu through atMainMenu, which does the
 * first-run softkey setup.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Jobs 1, 2, 3, 8 and 11: first run, main menu, supplier, settings and about. */
public class MenuTest
{
	@Test
	public void firstRunStoresTheSoftkeysAndTheNextStartSkipsSetup()
	{
		Phone phone = new Phone();
		GSMS app = phone.app;
		assertEquals("Intro", app.setupScreen.screen);
		// Any key on the intro opens the softkey setup; leftSoftkey stays true until a key is
		// learned as the left softkey, and -21 and -22 become the left and right softkey codes.
		phone.press(app.setupScreen, Canvas.KEY_NUM0);
		assertEquals("Config", app.setupScreen.screen);
		assertTrue(app.setupScreen.leftSoftkey);
		phone.press(app.setupScreen, -21);
		assertFalse(app.setupScreen.leftSoftkey);
		phone.press(app.setupScreen, -22);
		phone.waitFor(app.mainMenu);

		// After the restart the two learned codes are loaded, and the intro's key leads straight
		// to the main menu with no setup.
		phone.restart();
		assertEquals(-21, phone.app.softKeyLeft);
		assertEquals(-22, phone.app.softKeyRight);
		phone.waitFor(phone.app.setupScreen);
		phone.press(phone.app.setupScreen, Canvas.KEY_NUM0);
		phone.waitFor(phone.app.mainMenu);
	}

	@Test
	public void mainMenuMovesOpensEachItemAndQuits()
	{
		Phone phone = Phone.atMainMenu();
		GSMS app = phone.app;
		int up = phone.game(Canvas.UP), down = phone.game(Canvas.DOWN);
		// The menu wraps: from item 2 three ups go to 1, 0, then 5, and a down from 5 returns to
		// 0, so it has six items.
		phone.press(app.mainMenu, down, down);
		assertEquals(2, app.mainMenu.cursor.selected);
		phone.press(app.mainMenu, up, up, up);
		assertEquals(5, app.mainMenu.cursor.selected);
		phone.press(app.mainMenu, down);
		assertEquals(0, app.mainMenu.cursor.selected);

		// Each item is opened with a different key (left softkey, 5, 1, fire) and left again; the
		// cursor stays on the item, so one down reaches the next, and the left softkey on item 5
		// quits.
		phone.press(app.mainMenu, Phone.LEFT);
		phone.press(app.accountMenu, phone.game(Canvas.LEFT));
		phone.press(app.mainMenu, down, Canvas.KEY_NUM5);
		phone.press(app.readScreen, phone.game(Canvas.LEFT));
		phone.press(app.mainMenu, down, Canvas.KEY_NUM1);
		phone.waitFor(app.settingsCanvas);
		phone.press(app.settingsCanvas, Phone.RIGHT);
		phone.press(app.mainMenu, down, phone.game(Canvas.FIRE));
		phone.command(app.utilityList, app.backCommand);
		assertTrue(phone.running());
		phone.press(app.mainMenu, down, down, Phone.LEFT);
		assertFalse(phone.running());
	}

	@Test
	public void poundOnTheMainMenuClearsTheSettingsAndQuits()
	{
		Phone phone = Phone.atMainMenu();
		// The pound key quits and forgets the softkeys, so the next start shows the setup screen
		// again.
		phone.press(phone.app.mainMenu, Phone.POUND);
		assertFalse(phone.running());
		phone.restart();
		phone.press(phone.app.setupScreen, Canvas.KEY_NUM0);
		assertEquals("Config", phone.app.setupScreen.screen);
	}

	@Test
	public void chosenSupplierShowsOnTheMainMenuAndIsKeptForTheNextStart()
	{
		Phone phone = Phone.atMainMenu();
		GSMS app = phone.app;
		phone.press(app.mainMenu, Phone.RIGHT);
		assertEquals(5, app.supplierScreen.cursor.total);
		int down = phone.game(Canvas.DOWN);
		// Two downs and the left softkey pick the third of five suppliers; both its index and its
		// name are read back after the restart.
		phone.press(app.supplierScreen, down, down, Phone.LEFT);
		phone.waitFor(app.mainMenu);
		assertEquals("Alofun", app.currentService);
		phone.restart();
		assertEquals(2, phone.app.serviceIndex);
		assertEquals("Alofun", phone.app.currentService);
	}

	@Test
	public void settingsToggleAndAreLoadedAtTheNextStart()
	{
		Phone phone = Phone.atMainMenu();
		GSMS app = phone.app;
		int down = phone.game(Canvas.DOWN);
		assertEquals("Nhan tin", app.mainMenu.listItems[0]);
		// Row 0 of the settings turns on Vietnamese, which relabels the main menu at once; the
		// next four rows are turned on in turn, and the right softkey leaves and stores them.
		phone.press(app.mainMenu, down, down, Phone.LEFT);
		phone.press(app.settingsCanvas, Phone.LEFT);
		assertEquals("Nhắn tin", app.mainMenu.listItems[0]);
		phone.press(app.settingsCanvas, down, Phone.LEFT, down, Phone.LEFT, down, Phone.LEFT, down, Phone.LEFT);
		// The row's value is held as VIQR text, not as the decoded letters.
		assertEquals("Ba^.t", app.settingsCanvas.values[4]);
		phone.press(app.settingsCanvas, Phone.RIGHT);
		phone.waitFor(app.mainMenu);

		phone.restart();
		ConfigCanvas settings = phone.app.settingsCanvas;
		assertTrue(phone.app.textCodec.vietnamese);
		assertTrue(settings.saveMessages && settings.saveNumbers && settings.countChars && settings.alarmEnabled);
	}

	@Test
	public void aboutShowsTheAboutTextAndGoesBack()
	{
		Phone phone = Phone.atMainMenu();
		GSMS app = phone.app;
		// Two ups from item 0 wrap to item 4, the about screen.
		phone.press(app.mainMenu, phone.game(Canvas.UP), phone.game(Canvas.UP), Phone.LEFT);
		phone.waitFor(app.aboutForm);
		assertTrue(((StringItem) app.aboutForm.get(0)).getText().startsWith("GSMS v1.1"));
		phone.command(app.aboutForm, app.backCommand);
		phone.waitFor(app.mainMenu);
	}
}
