/*
 * Lists the stored accounts of the current service and offers an options menu over them.
 * startLoading shows the wait screen and runs run on a new thread. That thread reads every storage
 * key with the service prefix, strips the prefix into names, and builds listCursor before
 * publishing items. keyPressed sends keys to handleKey, or to handleMenuKey while menuOpen, and
 * handleMenuKey acts on menuCursor.selected from 0 to 4. paint draws the shared frame, then the
 * striped list with its selection box, then the menu on top.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessageListCanvas extends Canvas implements Runnable
{
	public GSMS app;
	public String items[] = null;
	public Thread loaderThread = null;
	public SetupCanvas layout;
	/**
	 * This is the Y of the first list row, one bold line below contentTop, which leaves room for
	 * the heading paint draws there.
	 */
	public int listTop;

	/**
	 * Only the length of this array is used here: it sizes menuCursor and the menu box, while the
	 * drawn text comes from menuKeys.
	 */
	public String menuLabels[] = 
		{"The^m", "Su+?a", "Xo'a", "Kie^?m tra", "Quay la.i"};
	/**
	 * paint reads this at menuCursor.top + i, so it must hold at least as many entries as
	 * menuLabels before the menu opens.
	 */
	public String menuKeys[];
	public boolean menuOpen = false;

	public ListCursor menuCursor;
	public ListCursor listCursor;

	public MessageListCanvas(GSMS app)
	{
		setFullScreenMode(true);

		this.app = app;
		this.layout = app.setupScreen;
		listTop = layout.contentTop + layout.boldLineHeight;
		menuCursor = new ListCursor(menuLabels.length);
		// All five entries fit, so top stays 0 and only cursor moves, wrapping from 4 back to 0.
		menuCursor.setVisibleCount(menuLabels.length);
	}

	public final void startLoading()
	{
		app.display.setCurrent(app.waitScreen);
		app.waitScreen.showMessage("Loading...");
		
		Thread previous = loaderThread;
		if (previous != null)
		{
			// A previous loader finishes first, so two never rebuild the list at once.
			try { previous.join(); } catch (InterruptedException e) {}
		}

		loaderThread = new Thread(this);
		loaderThread.start();
	}
	

	public final void paint(Graphics g)
	{
		setFullScreenMode(true);

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());	

		layout.drawFrame(g);
		layout.drawSoftkeyLabel(g, "Cho.n", 0);
		layout.drawSoftkeyLabel(g, "Tu`y cho.n", 1);

		g.setColor(0x0099CC);
		g.drawString(app.textCodec.convert("Ta`i khoa?n"), layout.width / 2, layout.contentTop, Graphics.TOP | Graphics.HCENTER);


		// --------------------
		// Accounts
		// --------------------

		if (items != null)
		{
			g.setFont(layout.plainFont);			

			// Drawing is limited to the list area, inside a 2-pixel margin on each side.
			g.setClip(2, listTop, layout.width - 4, layout.contentHeight);
			// listCursor is set here too, because run() assigns it before items.
			// Drawing is capped at the visible count, and listCursor.top offsets into items.
			for (int i = 0; i < Math.min(listCursor.visible, items.length); ++i)
			{
				if (i % 2 == 0)
				{
					g.setColor(0xE5F6FD);
					g.fillRect(0, listTop + layout.rowHeight * i, layout.width, layout.rowHeight);
				}			
	
				// the clip shows a single cell of the icon strip
				g.setClip(layout.iconX, listTop + layout.rowHeight * i, app.iconImage.getHeight(), layout.rowHeight);
				// The strip is shifted left by six icon heights to choose which cell falls inside
				// the clip; a 16-pixel icon moves it 96 pixels.
				g.drawImage(app.iconImage, layout.iconX - app.iconImage.getHeight() * 6, listTop + layout.rowHeight * i + layout.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			
				// The list clip is restored before drawing text, otherwise the name would be cut
				// to the icon cell.
				g.setClip(2, listTop, layout.width - 4, layout.contentHeight);
				g.setColor(0x000000);
				// The name starts after the icon, with the same iconX margin on both sides of it.
				g.drawString(items[listCursor.top + i],
					2 * layout.iconX + app.iconImage.getHeight(),
					listTop + layout.rowHeight * i + (layout.rowHeight - layout.plainLineHeight) / 2,
					Graphics.TOP | Graphics.LEFT);
			}			

			g.setColor(0x999999);
			// cursor is the row within the window, not the item index, so the box stays on screen
			// while top scrolls.
			g.drawRect(0, listTop + listCursor.cursor * layout.rowHeight , layout.width, layout.rowHeight);
		}

		// --------------------
		// Menu
		// --------------------

		if (menuOpen)
		{
			g.setFont(layout.plainFont);
			g.setColor(0xFFFFFF);
			// Menu rows are stacked upward above the footer. For example, height 320, footer 22
			// and rowHeight 20 give 320 - 22 - 100 - 2 = 196.
			int menuTop = layout.height - layout.footerHeight - layout.rowHeight * menuLabels.length - 2;
			int menuLeft = layout.width / 2;
			g.fillRect(menuLeft, menuTop, layout.width - menuLeft, layout.rowHeight * menuLabels.length);

			g.setColor(0x41B5E9);
			g.fillRect(menuLeft, menuTop + menuCursor.cursor * layout.rowHeight, layout.width - menuLeft, layout.rowHeight);

			g.setColor(layout.borderColor);
			g.drawRect(menuLeft, menuTop, layout.width - menuLeft, layout.rowHeight * menuLabels.length);

			for (int i = 0; i < menuLabels.length; ++i)
			{
				// The highlighted row gets white text on the blue bar filled above; the other rows
				// use highlightColor.
				if (i == menuCursor.cursor)
				{
					g.setColor(0xFFFFFF);
				}
				else
				{
					g.setColor(layout.highlightColor);
				}

				g.drawString(app.textCodec.convert(menuKeys[menuCursor.top + i]),
					menuLeft + 3,
					menuTop + layout.rowHeight * i + (layout.rowHeight - layout.boldLineHeight) / 2,
					Graphics.TOP | Graphics.LEFT);
			}

			
		}
	}

	public final void keyPressed(int k)
	{
		if (!menuOpen)
		{
			handleKey(k);
		} 
		else 
		{
			handleMenuKey(k);
		}
			
		repaint();
	}

	private void handleKey(int key)
	{
		if (layout.isRightSoftkey(key))
		{
			menuOpen = true;
		}
		else if (layout.isLeftSoftkey(key) & items != null)
		{
			// selected equals top + cursor, so it indexes items directly. The password comes from
			// the "<service>.<name>" record that run listed.
			app.userName = items[listCursor.selected];
			app.password = RecordStorage.readString(app.currentService + "." + app.userName);
			app.display.setCurrent(app.createContentScreen());
		}
		else if (layout.isBackKey(key))
		{
			// The list-level back key leaves for the main menu and resets the menu cursor so it
			// reopens at the first entry.
			menuCursor.reset();
			app.display.setCurrent(app.mainMenu);
		}

		repaint();

		final int g = getGameAction(key);
		if (g == UP & items != null)
		{
			listCursor.moveUp();
		}
		else if (g == DOWN & items != null)
		{
			listCursor.moveDown();
		}

		repaint();
	}

	private void handleMenuKey(int key)
	{
		if (layout.isRightSoftkey(key))
		{
			menuOpen = false;
			repaint();
		}
		else if (layout.isLeftSoftkey(key))
		{
			menuOpen = false;

			// Index 4 returns to the main menu, and the cursor is reset so the menu reopens at its
			// first entry.
			if (menuCursor.selected == 4)
			{
				menuCursor.reset();
				app.display.setCurrent(app.mainMenu);
				repaint();
			}
			else if (menuCursor.selected == 3 & listCursor != null)
			{
				//Check
				app.accountKeys.updateKeys();

				app.userName = items[listCursor.selected];
				app.password = RecordStorage.readString(app.currentService + "." + app.userName);
				app.display.setCurrent(app.Credits());	

				System.out.println(app.userName);
			}
			else if (menuCursor.selected == 2 & listCursor != null)
			{
				//Delete
				app.accountKeys.updateKeys();
				// This removes the "<service>.<name>" record, then reloads so that both items and
				// listCursor are rebuilt from storage.
				RecordStorage.removeByKey(app.currentService + "." + items[listCursor.selected]);
				startLoading();
			}
			else if (menuCursor.selected == 1 & items != null)
			{
				//Edit
				app.userName = items[listCursor.selected];
				app.display.setCurrent(app.createAccountScreen(false));
			}
			else if (menuCursor.selected == 0)
			{
				//Add
				app.userName = "";
				app.display.setCurrent(app.createAccountScreen(true));
			}
			
			repaint();
		}

		// Arrow keys move the menu cursor after any softkey handling; with five visible entries it
		// wraps from 0 to 4 and back.
		final int g = getGameAction(key);
		if (g == UP)
		{
			menuCursor.moveUp();
		}
		else if (g == DOWN)
		{
			menuCursor.moveDown();
		}
	
		repaint();
	}
	
	public final void run()
	{
		app.accountKeys.updateKeys();

		// Every key under the "<service>." prefix is collected. An empty result is signalled by
		// recs[0] equalling RecordStorage.emptyValue, so recs must hold at least one element.
		String[] recs = RecordStorage.listKeys(app.currentService + ".");

		// Both are cleared first, so paint, which runs on another thread, skips the list while it
		// is rebuilt.
		items = null;
		listCursor = null;

		if (!recs[0].equals(RecordStorage.emptyValue))
		{
			String[] names = new String[recs.length];

			for (int i = 0; i < recs.length; ++i)
			{
				// This drops the service name and its dot. For example, service "mail" and key
				// "mail.user1" give "user1".
				names[i] = recs[i].substring(app.currentService.length() + 1);
			}

			listCursor = new ListCursor(names.length);
			// The visible count is the number of rows that fit in contentHeight minus contentTop,
			// capped at the count of names. For example, (200 - 20) / 20 gives 9 rows for 12
			// names.
			listCursor.setVisibleCount(Math.min((layout.contentHeight - layout.contentTop) / layout.rowHeight, names.length));
			// Set last, once the list is whole and its cursor is made
			items = names;
		}

		// This hides the wait screen and shows app.accountMenu. Clearing loaderThread lets the
		// next startLoading skip the join.
		app.waitScreen.stop();
		app.display.setCurrent(app.accountMenu);
		loaderThread = null;
	}
}
