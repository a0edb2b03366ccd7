/*
 * Shows a full-screen busy indicator. showMessage stores the text and starts a thread that
 * advances frame every 100 ms and repaints until stop clears running. paint draws the shared frame
 * from app.setupScreen, then one animation cell and the message just below the centre.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas implements Runnable
{
	public GSMS app;
	public boolean running = false;
	public int frame = 0;
	public Thread animThread;
	public String message = "Loading...";

	public LoadingCanvas(GSMS app)
	{
		this.app = app;
		setFullScreenMode(true);
	}

	public final void showMessage(String msg)
	{
		this.message = msg;
		running = true;
		animThread = new Thread(this);
		animThread.start();
	}

	public final void stop()
	{
		running = false;
		// stop does not wait for the thread; the loop ends when it next sees running as false.
		Thread.yield();
		animThread = null;
	}

	public final void paint(Graphics g)
	{	
		setFullScreenMode(true);

		app.setupScreen.drawFrame(g);

		// 16x16 window onto the animation strip, one frame per step
		g.setClip(
			app.setupScreen.width / 2 - 8,
			app.setupScreen.height / 2 - 8,
			16, 16);

		// frame % 8 picks one of eight 16-pixel cells, and shifting the strip left by cell*16 + 8
		// puts that cell under the clip. For example, frame 10 gives cell 2 and an offset of 40.
		g.drawImage(
			app.waitImage,			
			app.setupScreen.width / 2  - (frame % 8 * 16 + 8),
			app.setupScreen.height / 2,
			Graphics.LEFT | Graphics.VCENTER);

		g.setColor(0x000000);
		g.setClip(0, 0, app.setupScreen.width, app.setupScreen.height);	
		g.setColor(0x999999);
		g.drawString(app.textCodec.convert(message), app.setupScreen.width / 2, app.setupScreen.height / 2 +16, Graphics.TOP | Graphics.HCENTER);
	}

	public final void run()
	{
		while(running)
		{
			++frame;
			repaint();

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e) {}
		}
	}

	public final void keyPressed(int k)
	{		
		// The pound key cancels the pending request and returns to the main menu.
		if (k == KEY_POUND)
		{
			app.display.setCurrent(app.mainMenu);
			app.requestTask.closeConnection();
			app.waitScreen.stop();
		}
	}
}
