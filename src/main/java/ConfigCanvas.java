/*
 * Settings screen drawn on a full-screen canvas as a scrolling list of five toggle rows, each a
 * label followed by its current on/off text. resetPage must run before paint or keyPressed,
 * because it creates the ListCursor that both use. The left softkey flips the selected flag, or
 * the owner's language on row 0. The right softkey or back key writes all four flags to the Config
 * store and returns to the main menu. Up and down game actions move the cursor, and layout metrics
 * and softkey tests come from the shared SetupCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ConfigCanvas extends Canvas 
{
    public GSMS owner;
    public SetupCanvas menu;
    public ListCursor cursor;
    
    /**
     * Row labels; each is drawn joined with values[i] and passed through owner.textCodec.decode
     * before painting.
     */
    public String[] labels = {"Ngo^n ngu+~: Tie^'ng Vie^.t",
                              "Lu+u tin dda~ gu+?i: ",
                              "Lu+u so^' ddie^.n thoa.i: ",
                              "DDe^'m ky' tu+.: ",
                              "A^m ba'o: "};
    /**
     * Indexed in step with labels: slot 0 stays empty so the language row shows only its label,
     * and slots 5 and 6 are never drawn.
     */
    public String[] values = {"", "", "", "", "", "",""};    
    /**
     * GSMS.loadSettings fills these flags from storage, and leaving this screen writes them back.
     */
    public boolean saveNumbers  = false;
    public boolean saveMessages = false;
    public boolean countChars = false;
    public boolean alarmEnabled = false;
    
    public ConfigCanvas(GSMS midlet)
    {
        setFullScreenMode(true);
        owner = midlet;
        // Read here, so the owner must build setupScreen before this canvas.
        menu = midlet.setupScreen;
    }
    
    public final void resetPage()
    {
        // Visible rows are the whole rowHeight rows that fit in the content area, capped at the
        // label count; for example (200 - 20) / 30 = 6 is capped to 5.
        cursor = new ListCursor(labels.length);
        cursor.setVisibleCount(Math.min((menu.contentHeight - menu.contentTop) / 
                               menu.rowHeight, 
                               labels.length));
        refreshValues();
    }
    
    /**
     * Selects the Config store first so later RecordStorage calls reach it, then rebuilds the
     * on/off texts for rows 1 to 4.
     */
    private void refreshValues()
    {
        owner.configKeys.updateKeys();
        values[1] = boolText(saveMessages);
        values[2] = boolText(saveNumbers);
        values[3] = boolText(countChars);
        values[4] = boolText(alarmEnabled);
    }
    
    private static String boolText(boolean bool)
    {
        if(bool) return "Ba^.t";
        else return "Ta('t";
    }
    
    public final void paint(Graphics g)
    {
        menu.drawFrame(g);
        
        menu.drawSoftkeyLabel(g, "Thay ddo^?i", 0);
        menu.drawSoftkeyLabel(g, "Quay la.i", 1);
        
        g.setColor(0x99CC);
        g.drawString(owner.textCodec.decode("Ca^'u hi`nh"),
                     menu.width / 2, 
                     menu.contentTop, 
                     Graphics.HCENTER | Graphics.TOP);
        
        g.setFont(menu.plainFont);
        g.setClip(2, 
                  menu.contentTop + menu.boldLineHeight, 
                  menu.width - 4, 
                  menu.contentHeight);
        
        // Rows are drawn from cursor.top. i is the position on screen, so even positions get the
        // light stripe whatever the scroll offset.
        for(int i = 0; i < Math.min(cursor.visible, labels.length); i++)
        {
            if(i % 2 == 0)
            {
                g.setColor(0xE5, 0xF6, 0xFD);
                g.fillRect(0, 
                           menu.contentTop + menu.boldLineHeight + menu.rowHeight * i,
                           menu.width,
                           menu.rowHeight);
            }
            g.setColor(0x33cc);
            // Text is centred vertically in its row; for example rowHeight 30 and plainLineHeight
            // 16 give an offset of 7.
            g.drawString(owner.textCodec.decode(labels[cursor.top + i] + values[cursor.top + i]),
                         4,
                         menu.contentTop + menu.boldLineHeight + menu.rowHeight * i + 
                         (menu.rowHeight - menu.plainLineHeight)  / 2,
                         Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0x999999);
        // cursor.cursor is the highlighted row's position on screen, not its index in labels.
        g.drawRect(0, 
                   menu.contentTop + menu.boldLineHeight + cursor.cursor * menu.rowHeight, 
                   menu.width, 
                   menu.rowHeight);   
    }
    
    public final void keyPressed(int keyCode)
    {
        // A boolean joined with "" stores "true" or "false", which is the form loadSettings
        // compares against.
        if(menu.isRightSoftkey(keyCode) | menu.isBackKey(keyCode))
        {
            owner.configKeys.updateKeys();
            RecordStorage.writeString("luutin", saveMessages + "");
            RecordStorage.writeString("luuso", saveNumbers + "");
            RecordStorage.writeString("count", countChars + "");
            RecordStorage.writeString("alarm", alarmEnabled + "");
            owner.display.setCurrent(owner.mainMenu);
        }
        else if(menu.isLeftSoftkey(keyCode))
        {
            if(cursor.selected == 0)
            {
                // The language row has no flag of its own. It flips the codec's mode, saves it
                // under "lang", and initCommands re-decodes menu texts and commands in the new
                // language.
                owner.textCodec.vietnamese = 
                !(owner.textCodec.vietnamese);
                owner.configKeys.updateKeys();
                RecordStorage.writeString("lang", owner.textCodec.vietnamese + "");
                owner.initCommands();
                repaint();
            }
            else if(cursor.selected == 1)
            {
                saveMessages = !saveMessages;
                refreshValues();
                repaint();
            }
            else if(cursor.selected == 2)
            {
                saveNumbers = !saveNumbers;
                values[2] = RecordStorage.readString("luuso");
                refreshValues();
                repaint();
            }
            else if(cursor.selected == 3)
            {
                countChars = !countChars;
                owner.configKeys.updateKeys();
                refreshValues();
                repaint();
            }
            else if(cursor.selected == 4)
            {
                alarmEnabled = !alarmEnabled;
                refreshValues();
                repaint();
            }
        }
        // This also runs after either softkey branch, so every key ends in a repaint; only UP and
        // DOWN move the cursor.
        int keyAction  = getGameAction(keyCode);
        if(keyAction == Canvas.UP) cursor.moveUp();
        else if(keyAction == Canvas.DOWN) cursor.moveDown();
        repaint();
    }
}
