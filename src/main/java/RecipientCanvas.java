import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class handles a canvas of saved recipients
 *
 */
public final class RecipientCanvas
extends Canvas{
	public GSMS midlet;
	public SetupCanvas layout;
	public ListCursor cursor = null; 	//Cursor of recent recipients
	public int canvasWidth;
	public int listTop;				//Top of the list of recipients

	/** Simple constructor */
	public RecipientCanvas(GSMS source){
		setFullScreenMode(true);
		midlet = source;
		layout = midlet.setupScreen;
		canvasWidth = getWidth();
	}

	/**
	 * Populate layout in order to show saved recipients
	 */
	final public void loadRecipients(){

		// The list starts one bold line below the content top, leaving room for the heading drawn
		// there.
		listTop = layout.contentTop
		+layout.boldLineHeight;

		// The extra slot is row 0, the "new recipient" entry, so an empty recent list still yields
		// one selectable row.
		cursor = new ListCursor(midlet.recentList.size()+1);
		cursor.setVisibleCount(Math.min((layout.contentHeight - layout.contentTop) / layout.rowHeight,
				midlet.recentList.size()+1));

	}

	/**
	 * Paints saved recipients
	 */
	final public void paint(Graphics g) {
		setFullScreenMode(true);
		//Draw background
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		//Draw foreground
		layout.drawFrame(g);
		//0: left softkey, 1: right softkey
		layout.drawSoftkeyLabel(g, "Cho.n", 0);
		layout.drawSoftkeyLabel(g, "Quay la.i", 1);

		g.drawString(midlet.textCodec.decode("Gu+?i dde^'n"),
				canvasWidth/2, layout.contentTop,  Graphics.TOP | Graphics.HCENTER );

		g.setFont(layout.plainFont);

		// Clip is reset after each icon because the icon clip narrows drawing to one image-wide
		// cell.
		g.setClip(2, listTop, canvasWidth - 4, layout.contentHeight);
		//draw the visible rows
		for (int i=0; i<Math.min(cursor.visible, midlet.recentList.size()+1);++i){

			if (i % 2 == 0) {
				//shade every other row
				g.setColor(0xE5F6FD);
				g.fillRect(0, listTop 
						+layout.rowHeight * i, canvasWidth, layout.rowHeight);
			}
			//draw an icon
			g.setClip(layout.iconX,
					listTop
					+layout.rowHeight * i,
					midlet.iconImage.getHeight(),
					layout.rowHeight);

			g.drawImage(midlet.iconImage,
					layout.iconX - midlet.iconImage.getHeight() * 1,
					listTop 
					+layout.rowHeight * i 
					+layout.rowHeight / 2,
					Graphics.VCENTER | Graphics.LEFT);
			//end draw an icon
			g.setClip(2, listTop, canvasWidth - 4, layout.contentHeight);

			g.setColor(0);

			if (cursor.top + i == 0){
				g.drawString(midlet.textCodec.decode("The^m mo+'i"),
						2*layout.iconX + midlet.iconImage.getHeight(),
						listTop
						+layout.rowHeight * i
						+(layout.rowHeight - layout.plainLineHeight) / 2,
						Graphics.TOP | Graphics.LEFT );

			} else{
				// Row i maps to recentList from the end, so the newest entry shows first;
				// cursor.top is subtracted so scrolling shifts which element row i reads.
				g.drawString(midlet.recentList.elementAt(midlet.recentList.size()-cursor.top-i).toString(),
						2*layout.iconX + midlet.iconImage.getHeight(),
						listTop
						+layout.rowHeight * i
						+(layout.rowHeight - layout.plainLineHeight) / 2,
						Graphics.TOP | Graphics.LEFT );

			}

		}

		//draw a selection cursor
		g.setColor(0x999999);
		g.drawRect(0,
				listTop
				+cursor.cursor * layout.rowHeight,
				canvasWidth,
				layout.rowHeight);
	}
	/**
	 * State model on key press
	 * @param keyCode: Key pressed
	 */
	final public void keyPressed(int keyCode) {
		if (layout.isRightSoftkey(keyCode) || layout.isBackKey(keyCode) ){

			midlet.display.setCurrent (midlet.messageForm);

		} else if ( layout.isLeftSoftkey(keyCode) ){  		//Pick recipient

			if (cursor.selected == 0){
				midlet.display.setCurrent(midlet.createPhoneScreen());
			} else {
				// Same newest-first mapping as paint: selected 1 reads the last element of
				// recentList.
				midlet.recipient = midlet.recentList
				.elementAt(midlet.recentList.size()-cursor.selected)
				.toString();

				System.out.println(midlet.recentList
						.elementAt(midlet.recentList.size()-cursor.selected)
						.toString());
				midlet.display.setCurrent(midlet.captchaScreen);
			}
		}

		// Game actions are checked even after a softkey press, so the cursor may also move before
		// repaint.
		int gameAction;
		gameAction = getGameAction(keyCode);

		if (gameAction == UP){
			cursor.moveUp();
		} else if (gameAction == DOWN){
			cursor.moveDown();
		}

		repaint();
	} // end of keyPressed(int)
} // end of recipientCanvas
