import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class chooses service supplier.
 *
 */
public final class SupplierCanvas
extends Canvas{
	public GSMS midlet;
	public SetupCanvas layout;

	public ListCursor cursor;

	public int canvasWidth;
	public int listTop;

	/** Simple constructor */
	public SupplierCanvas(GSMS source){
		setFullScreenMode(true);
		this.midlet = source;
		this.layout = source.setupScreen;
		canvasWidth = getWidth();
	}
	/** Populate layout in order to show all services supplier */
	final public void loadSuppliers(){
		listTop = layout.contentTop + layout.boldLineHeight;
		cursor = new ListCursor(midlet.serviceNames.length);
		// The heading row takes one bold line, so visible rows use contentHeight minus contentTop.
		cursor.setVisibleCount(Math.min((layout.contentHeight - layout.contentTop) / layout.rowHeight, midlet.serviceNames.length));
	}

	/** Simple method painting service choice */
	final public void paint(Graphics g) {

		setFullScreenMode(true);
		//Draw Foreground
		layout.drawFrame(g);
		//0: left softkey, 1: right softkey
		layout.drawSoftkeyLabel(g, "Cho.n", 0);
		layout.drawSoftkeyLabel(g, "Quay la.i", 1);

		g.setColor(0x99cc);
		g.drawString(midlet.textCodec.decode("Cho.n nha` cung ca^'p"),
				canvasWidth/2,
				layout.contentTop,
				Graphics.TOP | Graphics.HCENTER );

		g.setFont(layout.plainFont);
		g.setClip(2, listTop, canvasWidth - 4, layout.contentHeight);

		//Draw the visible service names
		for (int i=0; i<Math.min(cursor.visible, midlet.serviceNames.length);++i){

			if (i % 2 == 0) {
				//shade every other row
				g.setColor(0xE5F6FD);
				g.fillRect(0, listTop 
						+layout.rowHeight * i, canvasWidth, layout.rowHeight);
			}

			g.setColor(0);
			g.drawString(midlet.serviceNames[cursor.top + i],
					canvasWidth/2,
					listTop
					+layout.rowHeight * i
					+(layout.rowHeight - layout.plainLineHeight) / 2,
					Graphics.TOP | Graphics.HCENTER );

		}

		g.setFont(layout.plainFont);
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

		if ( layout.isRightSoftkey(keyCode)){
			midlet.display.setCurrent(midlet.mainMenu);
		} else if ( layout.isLeftSoftkey(keyCode)) {

			// The chosen index is kept in the midlet and saved as its decimal text under
			// "services".
			midlet.serviceIndex = cursor.selected;
			midlet.currentService = midlet.serviceNames[cursor.selected];
			midlet.display.setCurrent(midlet.mainMenu);

			// Keys are updated before the write, matching the other places that write
			// RecordStorage.
			midlet.configKeys.updateKeys();
			RecordStorage.writeString("services", midlet.serviceIndex+"");

		} else if (layout.isBackKey(keyCode)) {
			midlet.display.setCurrent(midlet.mainMenu);
		}

		int gameAction;
		gameAction = getGameAction(keyCode);

		if (gameAction == UP){
			cursor.moveUp();
		} else if (gameAction == DOWN){
			cursor.moveDown();
		}

		repaint();

	} // end of keyPressed(int)

} // end of supplierCanvas
