import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class handles canvas of main menu
 *
 */
public final class MainMenuCanvas
extends Canvas{

	public GSMS midlet;

	public SetupCanvas layout; 		//Menu layout
	public ListCursor cursor; 	//Menu cursor

	//Menu items
	public String[] menuItems = new String[]{
			"Nha('n tin",				
			"Tin dda~ gu+?i",
			"Ca`i dda(.t", 
			"Tie^.n i'ch", 
			"Tho^ng tin", 
			"Thoa't"
	};
	public String[] listItems;

	/**
	 * Constructor
	 * @param source: Parent midlet
	 */
	public MainMenuCanvas(GSMS source){
		setFullScreenMode(true);
		this.midlet = source;
		this.layout = midlet.setupScreen;
	}
	/** Simple method: Reset cursor */
	final public void resetCursor(){
		// The cursor must be reset before the first paint, since paint reads cursor without a null
		// check.
		cursor = new ListCursor(menuItems.length);
		cursor.setVisibleCount( Math.min((layout.contentHeight - layout.contentTop) / layout.rowHeight
				, menuItems.length));
	}//end of resetCursor()
	/**
	 *  Paints main menu  
	 */
	final public void paint(Graphics g) {

		setFullScreenMode(true);
		layout.drawFrame(g);
		//0: left softkey, 1: right softkey
		layout.drawSoftkeyLabel(g, "Cho.n", 0);
		layout.drawSoftkeyLabel(g, "Di.ch vu.", 1);

		g.setColor(0x99cc);
		g.drawString(midlet.currentService, layout.width/2,
				layout.contentTop,
				Graphics.TOP | Graphics.HCENTER );

		g.setFont(layout.plainFont);

		g.setClip(2, layout.contentTop 
				+layout.boldLineHeight, layout.width - 4, layout.contentHeight);

		//draw the visible menu items
		for (int i=0; i<Math.min(cursor.visible,menuItems.length);++i){

			if (i % 2 == 0) {
				//shade every other row
				g.setColor(0xE5F6FD);
				g.fillRect(0, layout.contentTop 
						+layout.boldLineHeight
						+layout.rowHeight * i, layout.width, layout.rowHeight);
			}
			//draw an icon
			g.setClip(layout.iconX,
					layout.contentTop 
					+layout.boldLineHeight
					+layout.rowHeight * i,
					midlet.iconImage.getHeight(),
					layout.rowHeight);

			g.drawImage(midlet.iconImage,
					layout.iconX - midlet.iconImage.getHeight() * (cursor.top+i),
					layout.contentTop 
					+layout.boldLineHeight
					+layout.rowHeight * i 
					+layout.rowHeight / 2,
					Graphics.VCENTER | Graphics.LEFT);

			//end draw an icon
			g.setClip(2, layout.contentTop 
					+layout.boldLineHeight,
					layout.width - 4,
					layout.contentHeight);

			g.setColor(0);
			// listItems, not menuItems, is drawn, so it must be filled with as many entries as
			// menuItems.
			g.drawString(listItems[cursor.top + i],
					2*layout.iconX + midlet.iconImage.getHeight(),
					layout.contentTop 
					+layout.boldLineHeight
					+layout.rowHeight * i
					+(layout.rowHeight - layout.plainLineHeight) / 2,
					Graphics.TOP | Graphics.LEFT );

		}

		//draw a selection cursor
		g.setColor(0x999999);
		g.drawRect(0, 
				layout.contentTop + layout.boldLineHeight
				+cursor.cursor * layout.rowHeight,
				layout.width, 
				layout.rowHeight);

	} // end of paint(Graphics)
	/**
	 * State model on key press
	 * @param keyCode: Key pressed
	 */
	final public void keyPressed(int keyCode) {
		if ( layout.isRightSoftkey(keyCode)){

			midlet.accountMenu.menuCursor.reset();
			midlet.display.setCurrent(midlet.supplierScreen);

		} else if (layout.isLeftSoftkey(keyCode)){

			// Selection indexes follow the order of menuItems; reordering the array needs the same
			// change here.
			if (cursor.selected==0){  //Nha('n tin

				midlet.accountMenu.startLoading();

			}
			else if (cursor.selected==1){   //Tin dda~ gu+?i

				midlet.readScreen.startLoading();

			}
			else if (cursor.selected==2){ 
				midlet.display.setCurrent(midlet.settingsCanvas);
			}
			else if (cursor.selected==3) {  //Tie^.n i'ch

				midlet.display.setCurrent(midlet.Tienich());

			} else if (cursor.selected==4){  //Tho^ng tin

				midlet.display.setCurrent(midlet.createAboutScreen());

			} else if (cursor.selected==5){

				midlet.destroyApp(true);

			}
		} else if (keyCode == '#') {//Clear all and exit
			// Keys are updated before the stores are cleared and the app exits.
			midlet.configKeys.updateKeys();
			RecordStorage.clearAll();
			midlet.destroyApp(true);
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
} // end of mainMenuCanvas
