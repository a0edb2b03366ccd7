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
	public static final int LEFT = -6, RIGHT = -7, POUND = 35;

	public GSMS app;

	public Phone(String... options)
	{
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--quiet";
		args[options.length + 1] = "--usesystemclassloader";
		args[options.length + 2] = "GSMS";
		Headless.main(args);
		app = (GSMS) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts GSMS again on the same phone, so with the storage it left. */
	public void restart()
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		app = (GSMS) MIDletBridge.getCurrentMIDlet();
	}

	public boolean running()
	{
		return MIDletBridge.getCurrentMIDlet() == app;
	}

	public Displayable screen()
	{
		return app.display.getCurrent();
	}

	/** Waits until the screen shows, and fails if it does not within five seconds. */
	public Displayable waitFor(Displayable expected)
	{
		for (int i = 0; i < 500 && screen() != expected; i++)
		{
			sleep(10);
		}
		if (screen() != expected)
		{
			throw new AssertionError("expected " + expected + " but the phone shows " + screen());
		}
		return expected;
	}

	/** Waits for the canvas, then presses the keys on it one after another. */
	public void press(Canvas on, int... keys)
	{
		waitFor(on);
		for (int key : keys)
		{
			try
			{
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
		return app.mainMenu.getKeyCode(action);
	}

	/** Waits for the screen, then gives it the command, as the phone does when a softkey is pressed. */
	public void command(Displayable on, Command c)
	{
		waitFor(on);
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
