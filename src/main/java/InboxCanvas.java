import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class InboxCanvas
extends Canvas
implements Runnable{

	public GSMS midlet;
	public SetupCanvas layout;//Menu layout
	public ListCursor cursor;//Menu cursor
	public int canvasWidth;
	public int listTop;


	public ListCursor optionCursor; 

	//Storage for messages
	public String storedKeys[] = null;
	public String messages[] = null;


	public Thread loaderThread = null;
	//option cursor
	public String[] optionLabels = new String[]{
			"Xo'a he^'t",
			"Quay la.i"
	};
	public boolean optionsOpen = false;



	/**
	 * Constructor
	 * @param source: Parent midlet
	 */
	public InboxCanvas(GSMS source){

		setFullScreenMode(true);

		this.midlet = source;
		this.layout = source.setupScreen;
		canvasWidth = getWidth();

		// Unlike the other lists, there is no heading row, so the list starts at the content top.
		listTop = layout.contentTop;
		optionCursor = new ListCursor(optionLabels.length );
		optionCursor.setVisibleCount( optionLabels.length );
	}

	/** Simple method: Activate waitScreen and starts loading in background */
	final public void startLoading(){


		midlet.display.setCurrent(midlet.waitScreen);
		midlet.waitScreen.showMessage("Loading...");

		// A previous loader finishes first, so two never write storedKeys, messages and cursor at once.
		Thread previous = loaderThread;
		if( previous != null ){
			try { previous.join(); } catch (InterruptedException e) {}
		}

		loaderThread = new Thread( this );
		loaderThread.start();
	} //end startLoading()


	final public void paint(Graphics g) {
		setFullScreenMode(true);
		//Draw background
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		layout.drawFrame(g);

		//0: left softkey, 1: right softkey
		layout.drawSoftkeyLabel(g, "Cho.n", 0);
		layout.drawSoftkeyLabel(g, "Tu`y cho.n", 1);

		if (messages != null ){
			g.setFont(layout.plainFont);

			//only draw the part of the text we can see
			g.setClip(2, listTop, canvasWidth - 4, layout.contentHeight);

			//draw the visible messages
			for (int i=0; i<Math.min(cursor.visible, messages.length);++i){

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
						layout.iconX - midlet.iconImage.getHeight() * 0,
						listTop 
						+layout.rowHeight * i 
						+layout.rowHeight / 2,
						Graphics.VCENTER | Graphics.LEFT);

				//end draw an icon
				g.setClip(2, listTop, canvasWidth - 4, layout.contentHeight);

				g.setColor(0);
				g.drawString(messages[cursor.top + i],
						2*layout.iconX + midlet.iconImage.getHeight(),
						listTop
						+layout.rowHeight * i
						+(layout.rowHeight - layout.plainLineHeight) / 2,
						Graphics.TOP | Graphics.LEFT);

			}


			//draw a scroll indicator

			g.drawString("|",
					canvasWidth-2,
					listTop +layout.rowHeight
					*cursor.selected
					*cursor.visible
					/cursor.total,
					Graphics.TOP | Graphics.HCENTER );

			//draw selection cursor
			g.setColor(0x999999);
			g.drawRect(0,
					listTop
					+cursor.cursor * layout.rowHeight,
					canvasWidth,
					layout.rowHeight);
		}

		//if opened the options menu
		if( optionsOpen ){

			g.setClip( 0 , 0 , getWidth() , getHeight() );			

			//draw the options menu box

			g.setFont( layout.plainFont );

			//The rect is in the right half, above the footer.
			g.setColor( 0xFFFFFF );
			// The options box sits above the footer with a 2 pixel gap, sized to one row per
			// label.
			int top = layout.height - layout.footerHeight - layout.rowHeight*optionLabels.length - 2;
			int left = layout.width / 2;

			g.fillRect(left, top, layout.width - left, layout.rowHeight*optionLabels.length);

			//draw the selection rect
			g.setColor(0x41B5E9);
			g.fillRect(left, top + optionCursor.cursor*layout.rowHeight, layout.width - left, layout.rowHeight );

			//now the borders
			g.setColor( layout.borderColor );
			g.drawRect( left , top , layout.width - left , layout.rowHeight*optionLabels.length );

			//Now draw the text on the rect
			for( int i = 0 ; i < optionLabels.length ; ++i ){

				if( i == optionCursor.cursor ){
					g.setColor( 0xFFFFFF );
				}
				else{
					g.setColor( layout.highlightColor );
				}

				//The text is vertically centered in each rect
				g.drawString(midlet.textCodec.decode(optionLabels[optionCursor.top+i]),
						left + 3,
						top + layout.rowHeight*i + (layout.rowHeight - layout.boldLineHeight) / 2,
						Graphics.TOP | Graphics.LEFT );


			} //end for( int i = 0 ; i < numOptions ; ++i )

		} //end if( optionsOpen )

	}//end of paint(Graphics)

	/**
	 * State model on key press
	 * @param keyCode: Key pressed
	 */

	final public void keyPressed(int keyCode) {

		// While the options box is open, keys go only to it, so list navigation is paused.
		if( !optionsOpen ){

			handleMainKey( keyCode );
		}
		else{

			handleOptionKey( keyCode );
		}

		repaint();

	} // end of keyPressed(int)

	//Handles keys while the options menu is closed.
	private void handleMainKey( int keyCode ){
		//Do something when the Right Softkey is pressed
		if ( layout.isRightSoftkey(keyCode)){

			optionsOpen = true;

		} else if (layout.isLeftSoftkey(keyCode)& messages != null) {

		midlet.display.setCurrent(midlet.Readmsg(messages[cursor.selected]));

		} else if (layout.isBackKey(keyCode)){

			optionCursor.reset();

			midlet.display.setCurrent(midlet.mainMenu);
		}
		repaint();
		int gameAction;

		gameAction = getGameAction(keyCode);

		// cursor is null whenever messages is null, so the messages check guards the cursor call.
		if (gameAction == UP & messages !=null){
		cursor.moveUp();
		} else if (gameAction == DOWN & messages !=null){

			cursor.moveDown();
		}

		repaint();

	} //end of handleMainKey(int)

	//Called when the options menu is open
	private void handleOptionKey( int keyCode ){
		if ( layout.isRightSoftkey(keyCode)){

			optionsOpen = false;
			repaint();


		} else if (layout.isLeftSoftkey(keyCode)) {
			optionsOpen = false;
			if( optionCursor.selected == 1 ){


				optionCursor.reset();

				midlet.display.setCurrent(midlet.mainMenu);

				repaint();

			}
			else if( (optionCursor.selected == 0) & (cursor != null) ){

				midlet.boxKeys.updateKeys();

				// The stores are cleared before the reload, so the loader finds them empty.
				RecordStorage.clearAll();
				startLoading();

				repaint();


			}

			repaint();

		}
		//gameAction
		int gameAction;
		gameAction = getGameAction(keyCode);

		if (gameAction == UP){

			optionCursor.moveUp();

		} else if (gameAction == DOWN){
			optionCursor.moveDown();

		}


		repaint();
	}

	/** run() method to load stored messages */
	public final void run() {


		midlet.boxKeys.updateKeys();

		// Messages are stored under keys containing "$"; listKeys returns the keys with their id
		// digits stripped.
		storedKeys = RecordStorage.listKeys( "$" );
		// cursor and messages are cleared before reloading so paint and keys see the empty state
		// if nothing is found.
		messages = null;
		cursor = null;

		//If any are stored, read them
		if( !storedKeys[0].equals( RecordStorage.emptyValue ) ){
			String[] read = new String[storedKeys.length];
			for( int i = 0 ; i < storedKeys.length ; ++i ){
				read[i] = RecordStorage.readString(storedKeys[i]);

			}
			cursor = new ListCursor(read.length);
			// Unlike other lists, visible rows use the full content height because there is no
			// heading.
			cursor.setVisibleCount(Math.min(layout.contentHeight/layout.rowHeight,read.length));
			// Set last, once all are read and the cursor is made
			messages = read;
		}
		//let the wait screen go away
		midlet.waitScreen.stop();
		midlet.display.setCurrent(midlet.readScreen);
		// Cleared last so startLoading can tell whether a loader is still in progress.
		loaderThread = null;


	} // end run()

} // end of inboxCanvas
