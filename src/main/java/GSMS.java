/*
 * MIDlet that builds every screen once at start, restores saved settings, then routes all Form,
 * List and TextBox commands through one commandAction keyed on the current Displayable. Canvas
 * screens keep a reference back to it and read its shared fields: service, user, password, message
 * and recipient. Record access goes through the static RecordStorage. Calling updateKeys on one of
 * the three PrefKeys picks its active store just before a read or write. Network requests reuse
 * one HttpSender: its postData and url are set, the wait screen is shown, and a new Thread runs
 * it.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GSMS extends MIDlet implements CommandListener, ItemStateListener
{
    public Display        display;
    public TextCodec      textCodec;
    public SetupCanvas    setupScreen;
    public MainMenuCanvas mainMenu;
    public ConfigCanvas   settingsCanvas;
    public SupplierCanvas supplierScreen;
    public MessageListCanvas  accountMenu;
    public LoadingCanvas  waitScreen;
    public RecipientCanvas recipientScreen;
    public InboxCanvas     readScreen;
    public CaptchaCanvas   captchaScreen;
    /**
     * Three store pairs: Config for settings, Acc for passwords and credit results, Box for saved
     * messages.
     */
    public PrefKeys configKeys  = new PrefKeys("Config");
    public PrefKeys accountKeys = new PrefKeys("Acc");
    public PrefKeys boxKeys     = new PrefKeys("Box");
    /**
     * Default softkey codes, kept unless loadSettings finds two different saved values.
     */
    public int   softKeyLeft  = -6;
    public int   softKeyRight = -7;

    public Image iconImage;
    public Image waitImage;
    public String[] serviceNames ={"Vinaphone", "Viettel", "Alofun", "VNN Messenger", "SMSVN"};
    /**
     * Parallel to serviceNames by serviceIndex: the maximum message length and the fee text for
     * each service.
     */
    private String[] maxLengths = {"130","100","160","160", "104"};
    private String[] serviceFees= {"Mien phi", "Mien phi", "300d/1 tin", "300d/1 tin","Mien phi"};
    public int serviceIndex = 0;
    public String userName  = "";
    public String password  = "";
    public String messageText = "";
    public String recipient   = "";
    public String currentService = "";
    public Form     accountForm;
    public TextField userField;
    public TextField passwordField;
    public Form messageForm;
    public TextField contentField;
    public ChoiceGroup senderGroup;
    public int    senderIndex = 0;
    public TextBox  phoneBox;
    public TextBox  charBox;
    public Form resultForm;
    
    public List utilityList;
    public Form directoryForm;
    public Form readForm;
    public Form aboutForm;
    public TextField nameField;
    public TextField addressField;
    public TextField phoneField;
    public TextField codeField;
    public Form dictForm;
    public ChoiceGroup dictGroup;
    public TextField wordField;
    public Form creditsForm;
    public Command okCommand;
    public Command backCommand;
    public Command checkCommand;
    public Command clearCommand;
    
    public Vector recentList = new Vector();
    public StringItem statusItem;

    public String secretCode = "gsms"; //ma bao ve bat sms, co the doi neu muon
    public String serverUrl = "https://gsms-server.example/";
    /**
     * Request URLs append a script name to this value, so it needs a trailing slash.
     */
    public String currentServerUrl = serverUrl;
    public Thread worker = null;
    /**
     * One shared request object; each request overwrites postData and url before a new Thread runs
     * it.
     */
    public HttpSender requestTask;
    
    public void startApp() 
    {
        display = Display.getDisplay(this);
        // The GSMS-Server application property, when set, replaces the default server.
        if(getAppProperty("GSMS-Server") != null) currentServerUrl = getAppProperty("GSMS-Server");
        textCodec = new TextCodec();
        // setupScreen is built before ConfigCanvas, whose constructor reads it.
        setupScreen = new SetupCanvas(this);
        mainMenu = new MainMenuCanvas(this);
        supplierScreen = new SupplierCanvas(this);
        waitScreen = new LoadingCanvas(this);
        recipientScreen = new RecipientCanvas(this);
        accountMenu = new MessageListCanvas(this);
        readScreen = new InboxCanvas(this);
        settingsCanvas = new ConfigCanvas(this);
        captchaScreen = new CaptchaCanvas(this);
        requestTask = new HttpSender(this);
        
        // Runs after the canvases exist because it writes flags into settingsCanvas. It runs
        // before initCommands so that texts are decoded in the saved language.
        loadSettings();
        initCommands();
        display.setCurrent(setupScreen);
    } 
    
    /**
     * Called at start and again when the language row is toggled. It re-decodes the menu labels
     * and replaces the four shared Command objects, so screens built afterwards get the new ones.
     */
    public final void initCommands()
    {
        mainMenu.listItems = textCodec.decode(mainMenu.menuItems);
        accountMenu.menuKeys = textCodec.decode(accountMenu.menuLabels);
        
        okCommand = new Command(textCodec.decode("DDo^`ng y'"), Command.OK, 1);
        backCommand = new Command(textCodec.decode("Quay la.i"), Command.BACK, 1);
        checkCommand = new Command(textCodec.decode("Kie^?m tra"), Command.OK, 1);
        clearCommand = new Command(textCodec.decode("Xo'a he^'t"), Command.OK, 1);
    }
    
    public final void loadSettings()
    {
        //Hien thi chon cau hinh ban dau la bo go Tieng Viet hay khong
        try
        {
            configKeys.updateKeys();
            // Stored booleans are compared with "true", so any other value keeps the default.
            if(RecordStorage.readString("lang").equals("true")) textCodec.vietnamese = true;
            if(RecordStorage.exists("softkeyleft") & RecordStorage.exists("softkeyright"))
            {
                softKeyLeft = Integer.parseInt(RecordStorage.readString("softkeyleft"));
                softKeyRight = Integer.parseInt(RecordStorage.readString("softkeyright"));
                // Two equal codes cannot tell left from right, so both fall back to -6 and -7.
                if(softKeyLeft == softKeyRight)
                {
                    softKeyLeft = -6;
                    softKeyRight = -7;
                }
            }
            if(RecordStorage.exists("services"))
                serviceIndex = Integer.parseInt(RecordStorage.readString("services"));
            else
                serviceIndex = 0;
                
            // The saved index selects the service name; with no saved value it is the first entry.
            currentService = serviceNames[serviceIndex];
            // Same pattern for each flag: a stored "true" sets it, and a missing key is created as
            // "false" so later reads find it.
            if(RecordStorage.exists("luutin"))
            {
                if(RecordStorage.readString("luutin").equals("true")) settingsCanvas.saveMessages = true;
            }
            else RecordStorage.writeString("luutin", "false");
            
            if(RecordStorage.exists("luuso"))
            {
                if(RecordStorage.readString("luuso").equals("true")) settingsCanvas.saveNumbers = true;
            }
            else RecordStorage.writeString("luuso", "false");
            
            if(RecordStorage.exists("count"))
            {
                if(RecordStorage.readString("count").equals("true")) settingsCanvas.countChars = true;
            }
            else RecordStorage.writeString("count", "false");
            if(!RecordStorage.exists("alarm"))
            {
                RecordStorage.writeString("alarm", "false");
            }
            else if(RecordStorage.readString("alarm").equals("true")) settingsCanvas.alarmEnabled = true;
        }
        catch(NullPointerException e)// Loi khi dang doc file (nen xoa toan bo RecordStores)!
        {
            // Erasing every store and exiting means the next start begins from defaults.
            System.out.println("NullPointerException: " + e);
            RecordStorage.clearAll();
            destroyApp(true);
        }
    }

    public final Screen createAccountScreen(boolean newAcc)
    {
        // Passwords live in the Acc store under "<service>.<user>", for example "Viettel.user1".
        // This key is read for an existing account and written by the OK command.
        accountKeys.updateKeys();
        accountForm = new Form(textCodec.decode("Ta`i khoa?n"));
         
        int cType = TextField.ANY;
        // Services whose login is a phone number get a phone-number field; the others accept any
        // text.
        if(currentService.equals("Vinaphone") || currentService.equals("Viettel") || currentService.equals("RomSMS")
           || currentService.equals("Loveforht") || currentService.equals("Mobifone"))
            cType = TextField.PHONENUMBER;
        userField = new TextField(textCodec.decode("Ngu+o+`i du`ng"), 
                                  newAcc ? "" : userName, 
                                  30, 
                                  cType);
        passwordField = new TextField(textCodec.decode("Ma^.t kha^?u"),
                                      newAcc ? ""
                                             : RecordStorage.readString(currentService + "." + userName),
                                      30,
                                      TextField.PASSWORD);         
        accountForm.append(userField);
        accountForm.append(passwordField);

        accountForm.addCommand(backCommand);
        accountForm.addCommand(okCommand);
        
        accountForm.setCommandListener(this);
        return accountForm;
    }

    public final Screen createContentScreen()
    {
        messageForm = new Form(".:: GSMS ::.");
        // The limit comes from maxLengths for the current service. Saved text is cut to it and the
        // label shows the kept length: 150 characters on a limit of 100 show (100/100) and keep
        // the first 100.
        contentField = new TextField(textCodec.decode("No^.i dung") + " (" + Math.min(Integer.parseInt(maxLengths[serviceIndex]), messageText.length()) + "/" + maxLengths[serviceIndex] + ")", 
                messageText.substring(0, Math.min(Integer.parseInt(maxLengths[serviceIndex]), messageText.length())), Integer.parseInt(maxLengths[serviceIndex]), TextField.ANY);
        messageForm.append(textCodec.decode("Tu+`") + ": " + userName);
        messageForm.append(contentField);
        //Cac mang cho phep chon nguoi gui tin
        if(currentService.equals("RomSMS"))
        {
            // Shown only for this service; itemStateChanged copies the choice into senderIndex.
            senderGroup = new ChoiceGroup(textCodec.decode("Ngu+o+`i gu+?i"), Choice.EXCLUSIVE);
            senderGroup.append(userName, null);
            senderGroup.append("RomSMS", null);
            messageForm.append(senderGroup);
        }
        messageForm.append(serviceFees[serviceIndex]);
        messageForm.addCommand(okCommand);
        messageForm.addCommand(backCommand);
        messageForm.addCommand(clearCommand);
        
        messageForm.setCommandListener(this);
        // The item listener keeps the length counter in the label current while typing.
        messageForm.setItemStateListener(this);
        return messageForm;
    }

    public final Screen createPhoneScreen()
    {
        phoneBox = new TextBox(textCodec.decode("So^' ddie^.n thoa.i"), "", 30, TextField.PHONENUMBER);
        phoneBox.addCommand(okCommand);
        phoneBox.addCommand(backCommand);
        phoneBox.setCommandListener(this);
        return phoneBox;
    }
    
    public Screen Tienich()
    {
        // IMPLICIT list: choosing an entry calls commandAction with the list's select command, and
        // the selected index picks the next screen.
        utilityList = new List(textCodec.decode("Tie^.n i'ch"), List.IMPLICIT);
        utilityList.append(textCodec.decode("Tra cu+'u danh ba."), null);
        utilityList.append(textCodec.decode("Tu+` ddie^?n"), null);
        backCommand = new Command(textCodec.decode("Quay la.i"), Command.BACK, 1);
        utilityList.addCommand(backCommand);
        utilityList.setCommandListener(this);
        return utilityList;
    }
    
    public Screen Directory()
    {
        directoryForm = new Form(textCodec.decode("Tra cu+'u danh ba."));
        codeField = new TextField(textCodec.decode("Ma~ vu`ng"), "", 5, TextField.NUMERIC);
        phoneField = new TextField(textCodec.decode("DDie^.n thoa.i"), "", 15, TextField.NUMERIC);
        addressField = new TextField(textCodec.decode("DDi.a chi?"), "", 30, TextField.ANY);
        nameField = new TextField(textCodec.decode("Te^n thue^ bao"), "", 30, TextField.ANY);
        directoryForm.append(codeField);
        directoryForm.append(phoneField);
        directoryForm.append(addressField);
        directoryForm.append(nameField);
        // Not appended here. On OK it replaces the input fields as the form's only item, which is
        // how the back command tells the two states apart.
        statusItem = new StringItem("", textCodec.decode("DDang ke^'t no^'i ..."));
        
        directoryForm.addCommand(okCommand);
        directoryForm.addCommand(backCommand);
        directoryForm.addCommand(clearCommand);
        directoryForm.setCommandListener(this);
        return directoryForm;
    }
    
    public Screen Dic()
    {
        dictForm = new Form(textCodec.decode("Tu+` ddie^?n"));
        dictGroup = new ChoiceGroup(textCodec.decode("Tu+` ddie^?n"), Choice.EXCLUSIVE);
        dictGroup.append(textCodec.decode("Anh - Vie^.t"), null);
        dictGroup.append(textCodec.decode("Vie^.t - Anh"), null);
        dictGroup.append(textCodec.decode("Vie^.t - Pha'p"), null);
        dictGroup.append(textCodec.decode("Vie^.t - DDu+'c"), null);
        dictGroup.append(textCodec.decode("Vie^.t - Vie^.t"), null);
        wordField = new TextField(textCodec.decode("Tu+`: "), "", 20, TextField.ANY);
        dictForm.append(wordField);
        dictForm.append(dictGroup);
        // Plays the same role as in Directory: it marks the form as showing a result.
        statusItem = new StringItem("", textCodec.decode("DDang ke^'t no^'i ..."));
        dictForm.addCommand(okCommand);
        dictForm.addCommand(backCommand);
        dictForm.addCommand(clearCommand);
        dictForm.setCommandListener(this);
        return dictForm;
    }
    
    public Screen Credits()
    {
        creditsForm = new Form(".:: GSMS ::.");
        creditsForm.append(textCodec.decode("La^`n kie^?m tra cuo^'i cu`ng"));
        accountKeys.updateKeys();
        String key = "Credits_" + currentService + userName;
        // Last stored result for this service and user; the store's empty marker is shown as a
        // blank.
        String result = RecordStorage.readString(key);
        if(result.equals(RecordStorage.emptyValue)) result = "";

        statusItem = new StringItem(textCodec.decode("So^' tin co`n: "), result);
        creditsForm.append(statusItem);
        creditsForm.addCommand(checkCommand);
        creditsForm.addCommand(backCommand);
        creditsForm.setCommandListener(this);
        return creditsForm;
    }

    public Screen Readmsg(String content)
    {
        readForm = new Form(".:: GSMS ::.");
        readForm.append(content);
        readForm.addCommand(backCommand);
        readForm.setCommandListener(this);
        return readForm;
    }
    
    public Screen Result()
    {
        resultForm = new Form(".:: GSMS ::.");
        // Starts blank and holds the send result text.
        statusItem = new StringItem("", "");
        resultForm.append(statusItem);
        resultForm.addCommand(backCommand);
        resultForm.setCommandListener(this);
        
        // The sound plays when the screen is built, not when it is shown.
        if(settingsCanvas.alarmEnabled) AlertType.ALARM.playSound(display);
        return resultForm;
    }
    
    public final Screen createAboutScreen()
    {
        aboutForm = new Form(".:: GSMS ::.");
        aboutForm.append("GSMS v1.1\n" +
                         "Build 230208\n"+
                         "Phan mem nhan tin sms qua GPRS\n"+
                         "Tac gia Nguyen Van A\n"+
                         "K50 Khoa Toan Tin Ung Dung - Dai hoc BKHN\n"+
                         "Y!M: sample_user\n"+
                         "Nguon du lieu:\n"+
                         "- Bo du lieu tu dien cua anh TRAN VAN B\n"+
                         "- Danh ba dien thoai VDC\n"+
                         "Tai tro hosting EXAMPLEHOST\n"+
                         "** Luu y nguoi dung GSMS nen thuong xuyen thay doi password de bao ve an toan tai khoan cua minh.");
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        return aboutForm;
    }

    public final Screen createCharScreen()
    {
        // Answer box for the captcha screen; commandAction checks its text against secretCode.
        charBox = new TextBox(textCodec.decode("Nha^.p ky' tu+."), "", 30, TextField.ANY);
        charBox.addCommand(okCommand);
        charBox.addCommand(backCommand);
        charBox.setCommandListener(this);
        return charBox;
    }
  
    public void pauseApp()
    {    
    }
    
    public void destroyApp(boolean unconditional)
    {
        // Ends the MIDlet at once; nothing is saved here, so settings persist only where they were
        // written earlier.
        notifyDestroyed();
    }
  
    /**
     * Dispatches on the Displayable first, then on the command. Commands are compared by identity,
     * so a match needs the objects from the latest initCommands or screen factory.
     */
    public void commandAction(Command c, Displayable d)
    {
        if(d == accountForm)
        {
            if(c == backCommand) {display.setCurrent(accountMenu); return;}
            else if((c == okCommand) 
               & (!userField.getString().equals(""))
               & (!passwordField.getString().equals("")))
            {
                // Reached only when both fields are non-empty. The password is stored under
                // "<service>.<user>" in the store chosen by the last updateKeys call, then the
                // account menu starts loading.
                RecordStorage.writeString(currentService + "." + userField.getString(), //Key
                                          passwordField.getString());            //Value    
                display.setCurrent(accountMenu);
                accountMenu.startLoading();
            }
        }
        else if(d == messageForm)
        {
            if(c == backCommand) {display.setCurrent(accountMenu); return;}
            else if(c == okCommand)
            {
                // Empty content keeps the form open. Otherwise the text is kept and the recipient
                // comes from the saved list when number saving is on, or from a new phone box.
                if(!contentField.getString().equals(""))
                {
                    messageText = contentField.getString();
                    if(settingsCanvas.saveNumbers) 
                    {
                        recipientScreen.loadRecipients();
                        display.setCurrent(recipientScreen);
                    } 
                    else display.setCurrent(createPhoneScreen());
                }
            }
            else if(c == clearCommand) {contentField.setString(""); return;}
        }
        else if(d == phoneBox)
        {
            if(c == backCommand) 
            {
                // Back returns to whichever screen led here, which depends on the same flag.
                if(settingsCanvas.saveNumbers) display.setCurrent(recipientScreen);
                else display.setCurrent(messageForm);
                return;
            }
            else if(c == okCommand) 
            {
                // Trimmed, so a blank entry stays on this screen; a real number goes on to the
                // captcha check.
                recipient = phoneBox.getString().trim();
                if(recipient.length() > 0) display.setCurrent(captchaScreen);
            }
        }
        else if(d == utilityList)
        {
            if(c.equals(backCommand)){display.setCurrent(mainMenu); return;}
            // The list's own select command reaches here, and the highlighted index chooses the
            // tool.
            int index = utilityList.getSelectedIndex();
            switch(index)
            {
                case 0:
                    display.setCurrent(Directory());
                break;
                case 1:
                    display.setCurrent(Dic());
                break;
            }
        }
        else if(d == directoryForm)
        {
            if(c == backCommand)
            {
                // The form's first item shows its state. Input fields mean go back to the utility
                // list. The status item means a result is showing, so the fields and OK command
                // are restored.
                if(directoryForm.get(0) != statusItem)
                    display.setCurrent(Tienich());
                else
                {
                    directoryForm.delete(0);
                    directoryForm.append(codeField);
                    directoryForm.append(phoneField);
                    directoryForm.append(addressField);
                    directoryForm.append(nameField);
                    directoryForm.addCommand(okCommand);
                    display.setCurrent(directoryForm);
                }
            }
            else if(c == okCommand)
            {
                display.setCurrent(waitScreen);
                waitScreen.showMessage("DDang ke^'t no^'i ...");
                directoryForm.removeCommand(okCommand);
                directoryForm.removeCommand(backCommand);
                // Items are removed from the highest index down so each remaining index stays
                // valid; deleting 0 first would shift the others.
                directoryForm.delete(3);
                directoryForm.delete(2);
                directoryForm.delete(1);
                directoryForm.delete(0);
                directoryForm.append(statusItem);
                // Form-encoded fields: z area code, n name, a address, p phone.
                requestTask.postData = "z=" + HttpSender.encode(codeField.getString()) +
                                       "&n=" + HttpSender.encode(nameField.getString())+
                                       "&a=" + HttpSender.encode(addressField.getString())+
                                       "&p=" + HttpSender.encode(phoneField.getString());
                requestTask.url = currentServerUrl+"danhba.php";
                // A new Thread per request runs the shared HttpSender, so the UI thread returns at
                // once.
                worker = new Thread(requestTask);
                worker.start();
            }
            else if(c == clearCommand) display.setCurrent(Directory());
        }
        else if(d == dictForm)
        {
            if(c == backCommand)
            {
                // Same state test as the directory form: the status item in slot 0 means a result
                // is showing.
                if(dictForm.get(0) != statusItem)
                    display.setCurrent(Tienich());
                else
                {
                    dictForm.delete(0);
                    dictForm.append(wordField);
                    dictForm.append(dictGroup);
                    dictForm.addCommand(okCommand);
                    display.setCurrent(dictForm);
                }
            }
            else if(c == okCommand)
            {
                display.setCurrent(waitScreen);
                waitScreen.showMessage("DDang ke^'t no^'i ...");
                // Highest index first, as with the directory form.
                dictForm.delete(1);
                dictForm.delete(0);
                dictForm.removeCommand(backCommand);
                dictForm.removeCommand(okCommand);
                dictForm.append(statusItem);
                // t is the dictionary direction, 0 to 4 in the order Dic appends them.
                requestTask.postData = "w=" + HttpSender.encode(wordField.getString()) + 
                                       "&t=" + dictGroup.getSelectedIndex();
                requestTask.url = currentServerUrl+"dic.php";
                worker = new Thread(requestTask);
                worker.start();
            }
            else if(c == clearCommand) display.setCurrent(Dic());
        }
        else if(d == creditsForm)
        {
            if(c == backCommand){display.setCurrent(accountMenu); return;}
            else if(c == checkCommand) 
            {
                display.setCurrent(waitScreen);
                waitScreen.showMessage("DDang ke^'t no^'i ...");
                statusItem.setText("Connecting...");
                // Sends the stored login and service; the reply is expected in statusItem, the
                // item this form shows.
                requestTask.postData = "u=" + HttpSender.encode(userName) + 
                                       "&p=" + HttpSender.encode(password) +
                                       "&pro=" + HttpSender.encode(currentService);
                requestTask.url = currentServerUrl+"check.php";
                worker = new Thread(requestTask);
                worker.start();
            }
        }
        else if(d == readForm)
        {
            // Each simple form only handles back, returning to the screen it was opened from.
            if(c == backCommand) {display.setCurrent(readScreen); return;}
        }
        else if(d == resultForm)
        {
            if(c == backCommand) {display.setCurrent(messageForm); return;}
        }
        else if(d == aboutForm)
        {
            if(c == backCommand) {display.setCurrent(mainMenu); return;}
        }
        else if(d == charBox)
        {
            if(c == backCommand) {display.setCurrent(captchaScreen); return;}
            else if(c == okCommand)
            {
                // Input is lowercased and trimmed, so " GSMS " matches; a wrong answer returns to
                // the captcha screen.
                if(secretCode.equals(charBox.getString().toLowerCase().trim())) sendMessage();
                else display.setCurrent(captchaScreen);
            }
        }
    }
    
    public final void sendMessage()
    {
        // Saved before the request starts: its thread switches RecordStorage to the account store
        if(settingsCanvas.saveMessages)
        {
            // Selects the Box store for the listing, removal and write below.
            boxKeys.updateKeys();
            // Keep at most 20 saved messages, stored under keys "$0".."$19"
            String[] list = RecordStorage.listKeys("$");
            int freeSlot = 0;
            // With 20 or more keys, the last listed one is removed to free a slot.
            if(list.length >= 20)
                RecordStorage.removeByKey(list[list.length - 1]);
            // The first unused index from 0 to 19 is taken; if none is free, freeSlot stays 0 and
            // "$0" is overwritten.
            for(int i = 0; i < 20; i++)
                if(!RecordStorage.exists("$"+i))
                            {freeSlot = i; break;}
            // The record has five lines: text, sender, recipient, timestamp, service.
            RecordStorage.writeString("$"+freeSlot, 
                                      messageText + "\n" +
                                      "From:" + userName + "\n" +
                                      "To:" + recipient + "\n" +
                                      timestamp() + "\n" +
                                      currentService);            
        }
        if(settingsCanvas.saveNumbers) 
        {
            // Recent recipients form a queue of at most five, and the oldest, at index 0, drops
            // first.
            if(recentList.size() == 5) recentList.removeElementAt(0);
            recentList.addElement(recipient);
            recipientScreen.loadRecipients();
        }
        // Runs whether or not anything was saved.
        sendToServer();
    }
    
    public final void sendToServer()
    {
        display.setCurrent(waitScreen);
        waitScreen.showMessage("DDang ke^'t no^'i ...");
        // Adds n recipient, m text, s sender choice and a fixed v field to the login fields u, p
        // and pro.
        requestTask.postData = "u=" + HttpSender.encode(userName) + 
                               "&p=" + HttpSender.encode(password) +
                               "&pro=" + HttpSender.encode(currentService) +
                               "&n=" + HttpSender.encode(recipient) +
                               "&m=" + HttpSender.encode(messageText) +
                               "&s=" + senderIndex +
                               "&v=" + "000";
        requestTask.url = currentServerUrl+"gsms.php";
        worker = new Thread(requestTask);
        worker.start();
    }
    
    public void itemStateChanged(Item item)
    {
        if(item == contentField)
        {
            // The counter updates only when character counting is on; otherwise the label keeps
            // the count set when the form was built.
            if(settingsCanvas.countChars) 
               contentField.setLabel(textCodec.decode("No^.i dung") + " (" 
                                     + contentField.getString().length()
                                     + "/" + maxLengths[serviceIndex] + ")");
        }
        else if(item == senderGroup) senderIndex = senderGroup.getSelectedIndex();
    }

    public static String timestamp()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar months start at 0, hence +1. Fields are not zero-padded, so DAY_OF_MONTH 5,
        // MONTH 2 and time 9:07:03 give "[5-3 9:7:3]".
        String time = "[" + cal.get(Calendar.DAY_OF_MONTH) + "-"
                     + (cal.get(Calendar.MONTH) + 1) + " "
                     + cal.get(Calendar.HOUR_OF_DAY) + ":"
                     + cal.get(Calendar.MINUTE) + ":"
                     +  cal.get(Calendar.SECOND) + "]";
        return time;
    }
}
