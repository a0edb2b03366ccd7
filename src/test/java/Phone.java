import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real GSMS MIDlet in MicroEmulator without a display, with empty storage, and uses its
 * screens as a user does: keys on the canvases, commands on the forms.
 */
public class Phone
{
	/**
	 * LEFT and RIGHT are the softkey codes that atMainMenu gives the setup screen. POUND is the
	 * character code of '#'.
	 */
	public static final int LEFT = -6, RIGHT = -7, POUND = 35;

	public GSMS app;

	public Phone(String... options)
	{
		// The caller's options come first, and the MIDlet class name must be the last argument.
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--quiet";
		args[options.length + 1] = "--usesystemclassloader";
		args[options.length + 2] = "GSMS";
		Headless.main(args);
		app = (GSMS) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts GSMS and sets the softkeys up as at the first run, to reach the main menu. */
	public static Phone atMainMenu(String... options)
	{
		Phone phone = new Phone(options);
		phone.press(phone.app.setupScreen, Canvas.KEY_NUM0);
		phone.press(phone.app.setupScreen, LEFT, RIGHT);
		phone.waitFor(phone.app.mainMenu);
		return phone;
	}

	/** Starts GSMS again on the same phone, so with the storage it left. */
	public void restart()
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// running() compares against this field, so it is read again after the new start.
		app = (GSMS) MIDletBridge.getCurrentMIDlet();
	}

	public boolean running()
	{
		// False once GSMS has quit and is no longer the current MIDlet.
		return MIDletBridge.getCurrentMIDlet() == app;
	}

	public Displayable screen()
	{
		return app.display.getCurrent();
	}

	/** Waits until the condition holds, and fails if it does not within five seconds. */
	public void until(BooleanSupplier condition)
	{
		// 500 polls of 10 ms give about five seconds. The check after the loop lets a condition
		// met during the last sleep pass.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			sleep(10);
		}
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("waited in vain; the phone shows " + screen());
		}
	}

	public <T extends Displayable> T waitFor(T expected)
	{
		until(() -> screen() == expected);
		return expected;
	}

	/** Waits until the server request the app started is over, then for the screen it shows. */
	public Displayable served(Supplier<Displayable> next)
	{
		until(() -> !app.worker.isAlive());
		// next.get() is read on every poll, because the screen may be created only when the answer
		// arrives. The null check keeps a missing screen from matching an empty display.
		until(() -> next.get() != null && screen() == next.get());
		return next.get();
	}

	/** Waits for the canvas, then presses the keys on it one after another. */
	public void press(Canvas on, int... keys)
	{
		waitFor(on);
		for (int key : keys)
		{
			try
			{
				// keyPressed is protected in Canvas, and getMethod finds only public methods. So
				// each canvas pressed here must declare it public.
				on.getClass().getMethod("keyPressed", int.class).invoke(on, key);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** The device's key code for a game action such as Canvas.UP, DOWN or FIRE. */
	public int game(int action)
	{
		return app.setupScreen.getKeyCode(action);
	}

	/** Waits for the screen, then gives it the command, as the phone does when a softkey is pressed. */
	public void command(Displayable on, Command c)
	{
		waitFor(on);
		// This calls the MIDlet's listener directly, on the test thread, rather than through the
		// display.
		app.commandAction(c, on);
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
