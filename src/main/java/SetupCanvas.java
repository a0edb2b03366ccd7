/*
 * Holds the shared layout, fonts and colours that the other canvases read, and runs first-run
 * setup. The constructor derives header and footer heights from the bold font and loads the icon
 * strip sized for the screen. The first key on the intro computes softkeyY, contentHeight and
 * rowHeight, so those stay zero until then. If both softkey codes are already stored, the main
 * menu follows. Otherwise the config screen asks for the left softkey, then the right, saving each
 * code. drawFrame, drawSoftkeyLabel and the three key tests serve other screens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SetupCanvas extends Canvas
{
	public GSMS app;
	/**
	 * This holds "Intro" until the first key, then "Config" if softkeys must be learned; paint and
	 * keyPressed branch on it.
	 */
	public String screen = "Intro";
	/**
	 * This is true while waiting for the left softkey; handleSoftkey clears it once that code is
	 * saved.
	 */
	public boolean leftSoftkey = true;

	public Font plainFont = createFont("plain", "medium");
	/**
	 * Field initializers run before the constructor body, so fonts and line heights are ready when
	 * contentTop is computed.
	 */
	public int plainLineHeight = plainFont.getHeight();
	public Font boldFont = createFont("bold", "medium");
	public int boldLineHeight = boldFont.getHeight();
	public Font largeFont = createFont("bold", "large");
	
	public int contentTop, footerHeight;
	public int softkeyY, contentHeight, width, height, rowHeight;
	public int iconX;

	public int backgroundColor = 0x0099FF;
	public int panelColor = 0xE6E6E6;
	public int borderColor = 0x0CCCCC;
	public int highlightColor = 0x464646;

	public SetupCanvas(GSMS app)
	{
		this.iconX = 3;
		
		this.app = app;
		setFullScreenMode(true);
		// The header and footer are each one bold line plus 2 pixels, so a 16-pixel bold font
		// gives 18.
		contentTop = boldLineHeight + 2;
		footerHeight = boldLineHeight + 2;

		width = getWidth();
		height = getHeight();

		// The default is "240", a plain font of 20 pixels or less gives "176", and a width of 128
		// gives "128", overriding both.
		String asset = "240";
		if (plainLineHeight <= 20) { asset = "176"; }
		if (width == 128) { asset = "128"; }

		try 
		{
			// If loading fails, the images stay unset, and later getHeight calls on iconImage
			// would fail.
			app.iconImage = Image.createImage("/img/icon" + asset + ".png");
			app.waitImage = Image.createImage("/img/wait.png");
		}
		catch (IOException e)
		{		
		}
	}

	public final void paint(Graphics g)
	{
		setFullScreenMode(true);

		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (screen == "Intro")
		{
			drawIntro(g);
		}
		else if (screen == "Config")
		{
			drawConfig(g);
		}
	}

	private void drawIntro(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.setFont(boldFont);
		
		//Title
		g.drawString(".:: GSMS ::.", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
	
		//first line
		g.drawLine(2, contentTop - 2, width - 2, contentTop - 2);
		//bottom line
		g.drawLine(2, getHeight() - footerHeight - 1, width - 2, height - footerHeight - 1);
		//mid panel
		g.fillRect(2, contentTop, width - 4, getHeight() - boldLineHeight - footerHeight - 4);
	
		//text
		g.setFont(largeFont);
		g.setColor(0xFF0000);
		g.drawString("GSMS", width / 2, getHeight() / 3, Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(plainFont);
		g.setColor(0x0000FF);
		g.drawString(app.textCodec.convert("Gu+?i tin nha('n qua GPRS"), width / 2, getHeight() / 3 + plainLineHeight, Graphics.BOTTOM | Graphics.HCENTER);	
		g.drawString(app.textCodec.convert("Ideal for life"), width / 2, getHeight() / 3 + plainLineHeight * 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(boldFont);
		g.setColor(0xFF9900);
		g.drawString("By Example Author", width / 2, getHeight() / 3 + boldLineHeight * 4, Graphics.BOTTOM | Graphics.HCENTER);

		//version text
		g.setColor(0xFFFFFF);
		g.drawString("Version: 23/02/08",
			width / 2, getHeight() - (footerHeight - boldLineHeight) / 2, 
			Graphics.BOTTOM | Graphics.HCENTER);

	}

	private void drawConfig(Graphics g)
	{
		drawFrame(g);
		
		g.setFont(plainFont);
		g.setColor(0x000000);
		g.drawString("Cau hinh theo huong dan", width / 2, contentTop + 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(app.textCodec.convert("A^'n va`o nu't"), width / 2, contentTop * 2 + 2, Graphics.TOP | Graphics.HCENTER);
		// This names the softkey the user should press next, following leftSoftkey.
		g.drawString(leftSoftkey ? app.textCodec.convert("[ Menu tra'i ]")
			: app.textCodec.convert("[ Menu pha?i ]"),			
			width / 2, contentTop * 3 + 2,
			Graphics.TOP | Graphics.HCENTER);

		g.setFont(boldFont);
		g.setColor(highlightColor);
		g.drawString(leftSoftkey ? app.textCodec.convert("Menu tra'i") : app.textCodec.convert("Menu pha?i"),
			leftSoftkey ? 2 : width - 2,
			height - (footerHeight - boldLineHeight) / 2,
			leftSoftkey ? Graphics.BOTTOM | Graphics.LEFT : Graphics.BOTTOM | Graphics.RIGHT);		
	}

	private void handleSoftkey(int key)
	{		
		app.configKeys.updateKeys();
		
		if (leftSoftkey)
		{
			// The raw key code is saved as text under "softkeyleft" and also kept in
			// app.softKeyLeft for isLeftSoftkey.
			RecordStorage.writeString("softkeyleft", "" + key);			
			app.softKeyLeft = key;
			leftSoftkey = false;
			repaint();
		}
		else
		{
			RecordStorage.writeString("softkeyright", "" + key);
			app.softKeyRight = key;
			// Once the right key is saved, setup ends: the main menu is shown and app.loadSettings
			// runs.
			app.display.setCurrent(app.mainMenu);
			app.loadSettings();
		}
	}

	public final void keyPressed(int k)
	{
		if (screen == "Intro")
		{
			height = getHeight();
			softkeyY = height - (footerHeight - boldLineHeight) / 2;
			// This is the space left between the header and the footer.
			contentHeight = height - contentTop - footerHeight;
			// Row height is the icon height plus 3 pixels when the screen is 128 tall, or plus 4
			// otherwise, so a 16-pixel icon gives 20.
			rowHeight = app.iconImage.getHeight() + (getHeight() == 128 ? 3 : 4);
			
			app.mainMenu.resetCursor();
			app.supplierScreen.loadSuppliers();
			app.settingsCanvas.resetPage();
			app.configKeys.updateKeys();

			// Setup is skipped only when both codes are stored; & evaluates both checks.
			if (RecordStorage.exists("softkeyleft") & RecordStorage.exists("softkeyright"))
			{
				app.display.setCurrent(app.mainMenu);
			} else {
				screen = "Config";
			}
			repaint();
		}
		else if (screen == "Config")
		{
			handleSoftkey(k);
		}
	}

	//Reusable
	//---------------------------------------
	public final void drawFrame(Graphics g)
	{
		//background
		g.setColor(backgroundColor);
		// The whole canvas is repainted first, so callers need no background fill of their own.
		g.fillRect(0, 0, getWidth(), getHeight());

		//topbar
		g.setColor(0xFFFFFF);
		g.setFont(boldFont);
		g.drawString(".:: GSMS ::.", width / 2, 0, Graphics.TOP | Graphics.HCENTER);

		//topbar and content divider
		g.drawLine(2, contentTop - 2, width - 2, contentTop - 2);
		
		//content	
		g.fillRect(2, contentTop,
			width - 4, height - contentTop - footerHeight - 1);

		//footerbar
		g.setColor(panelColor);
		// The footer bar is drawn in panelColor, and drawSoftkeyLabel writes its labels on it.
		g.fillRect(0, height - footerHeight, width, footerHeight);
	}

	public final void drawSoftkeyLabel(Graphics g, String label, int left0_right1)
	{		
		g.setFont(boldFont);
		g.setColor(highlightColor);

		// A value of 0 anchors the label at the left edge; any other value anchors it at the
		// right.
		g.drawString(app.textCodec.convert(label),
			left0_right1 == 0 ? 2 : width - 2,
			softkeyY,
			(left0_right1 == 0) ? Graphics.BOTTOM | Graphics.LEFT : Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Any weight other than "bold" or "italic" gives plain, and any size other than "large" or
	 * "small" gives medium, always in the system face.
	 */
	private static final Font createFont(String weight, String size)
	{
		int weightInt = Font.STYLE_PLAIN;
		int sizeInt = Font.SIZE_MEDIUM;

		if (weight == "bold")
		{
			weightInt = Font.STYLE_BOLD;
		}
		else if (weight == "italic")
		{
			weightInt = Font.STYLE_ITALIC;
		}

		if (size == "large")
		{
			sizeInt = Font.SIZE_LARGE;
		}
		else if (size == "small")
		{
			sizeInt = Font.SIZE_SMALL;
		}
	
		return Font.getFont(Font.FACE_SYSTEM, weightInt, sizeInt);
	}

	public final boolean isLeftSoftkey(int key)
	{
		// The learned left code, KEY_NUM5, KEY_NUM1 and the FIRE game action all count as select.
		if (key == app.softKeyLeft)
		{
			return true;
		}

		//number keys also select
		else if (key == KEY_NUM5) { return true; }
		else if (key == KEY_NUM1) { return true; }

		//fire game key also selects
		final int action = getGameAction(key);
		if (action == FIRE)
		{
			return true;
		}
	
		return false;
	}

	public final boolean isRightSoftkey(int key)
	{
		// Only the learned right code and KEY_NUM3 open the options; no game action is checked.
		if (key == app.softKeyRight)
		{
			return true;
		}

		//number key 3 also opens the options
		if (key == KEY_NUM3) { return true; }
		
		return false;
	}
	
	public final boolean isBackKey(int key)
	{
		// Number key 3 counts as back here, and also as the right softkey, so which handler a caller
		// checks first decides its meaning.
		if (key == KEY_NUM3) {return true; }
		
		// The LEFT game action also counts as back.
		final int action = getGameAction(key);
		if (action == LEFT)
		{
			return true;
		}

		return false;
	}
}
