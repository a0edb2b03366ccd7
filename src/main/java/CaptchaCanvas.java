import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CaptchaCanvas
extends Canvas{
	public GSMS midlet;

	/** Simple constructor */
	public CaptchaCanvas(GSMS source){
		this.midlet = source;
		setFullScreenMode(true);
	}
	/** Simple paint implementation */
	final public void paint(Graphics g) {
		// Full screen mode is set again on each paint so the frame always covers the whole
		// display.
		setFullScreenMode( true );
		midlet.setupScreen.drawFrame(g);
		g.setColor(0x000000);
		g.drawString(midlet.textCodec.decode("Nha^.p ky' tu+. tre^n"),
				midlet.setupScreen.width/2,
				midlet.setupScreen.height,
				Graphics.BOTTOM | Graphics.HCENTER );

		// The code text sits just below mid-height, while the prompt sits above the bottom edge.
		g.drawString(midlet.secretCode,
				midlet.setupScreen.width/2,
				midlet.setupScreen.height/2,
				 Graphics.TOP | Graphics.HCENTER  );
	}
	/**
	 * Any key switches to the character input screen
	 * @param keyCode: Key code pressed
	 */
	public final void keyPressed(int keyCode) {
		// Any key at all leaves this screen; there is no key filtering.
		midlet.display.setCurrent( midlet.createCharScreen() );
	} // end of keyPressed(int)
} // end of captchaCanvas
