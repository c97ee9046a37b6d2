/*
 * Builds the login form and drives sign-in: username, password and activation code fields, a
 * Remember Me toggle, Login and Sign Up items, and a Menu with Forgot Password and FAQ. The
 * constructor pre-fills the fields from SavedSettings and, when the saved remember flag is Y,
 * starts a login at once. startLogin checks the fields and runs an AuthenticationTask on a new
 * thread, handing it this screen; login posts the encoded credentials, copies the id and name from
 * the XML reply into the midlet settings, loads adverts and writes the record store. The static
 * accessors expose private state to code holding a LoginScreen.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class LoginScreen extends BaseForm implements CommandHandler
{
    private MobiYard midlet = null;
    /**
     * All items are added to this form, and getForm returns it, so this is what gets displayed
     * rather than the LoginScreen itself.
     */
    private BaseForm loginForm = null;
    private Navigator canvas = null;
    private Command menuCommand;
    private Command loginCommand;
    private Command rememberCommand;
    private Command faqCommand;
    private Command forgotPasswordCommand;
    private Command exitCommand;
    private Command signUpCommand;
    private TextItem userNameItem = null;
    private TextItem passwordItem = null;
    private TextItem activationCodeItem = null;
    private TextItem rememberMeItem = null;
    private TextItem loginItem = null;
    /**
     * The constructor sets this to false before the form can be used, so the toggle starts
     * unchecked, matching the empty box image and the N flag.
     */
    private boolean rememberChecked = true;
    /**
     * Starts true; login sets it false when the reply contains Unactive, and nothing here sets it
     * back.
     */
    private boolean accountActive = true;
    private String rememberFlag = "N";
    /**
     * Raw text of the last server reply, empty until login has run.
     */
    private String response = "";

    public LoginScreen(MobiYard midlet, Navigator canvas)
    {

        this.midlet = midlet;
        this.canvas = canvas;

        loginForm = new BaseForm();
        loginForm.setTitle("Login");
        exitCommand = new Command("Exit", Command.EXIT, 1);
        loginForm.setCommand(exitCommand);
        
        loginForm.setListener(this);

        loginForm.addItem(new TextItem(" "));

        userNameItem = new TextItem();
        userNameItem.setTextColor(Navigator.textColor);
        userNameItem.setBoxed(true);
        userNameItem.setSubText("UserName : ", Navigator.labelFont, new Integer(this.canvas.getWidth()/2), 0);
        userNameItem.setInputMode(TextField.ANY);
        // The username, password and activation code fields each accept at most 40 characters.
        userNameItem.setMaxLength(40);
        

        loginForm.addItem(userNameItem);
        loginForm.addItem(new TextItem(" "));

        passwordItem = new TextItem();
        passwordItem.setTextColor(Navigator.textColor);
        passwordItem.setBoxed(true);
        passwordItem.setSubText("Password : ", Navigator.labelFont, new Integer(this.canvas.getWidth()/2), 0);
        passwordItem.setInputMode(TextField.PASSWORD);
        passwordItem.setMaxLength(40);

        loginForm.addItem(passwordItem);

        loginForm.addItem(new TextItem(" "));

        activationCodeItem = new TextItem();
        activationCodeItem.setTextColor(Navigator.textColor);
        activationCodeItem.setBoxed(true);
        activationCodeItem.setSubText("Act Code : ", Navigator.labelFont, new Integer(this.canvas.getWidth()/2), 0);
        // PASSWORD mode masks the activation code on input, just as for the password.
        activationCodeItem.setInputMode(TextField.PASSWORD);
        activationCodeItem.setMaxLength(40);


        loginForm.addItem(activationCodeItem);

        TextItem activationCodeNoteItem = new TextItem("If you have already activated, you don't need to insert Activation Code!");
        activationCodeNoteItem.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC,Font.SIZE_SMALL));
        activationCodeNoteItem.setTextColor(0xff0000);
        loginForm.addItem(activationCodeNoteItem);
        loginForm.addItem(new TextItem(" "));

        rememberCommand = new Command("", Command.OK, 1);
        rememberMeItem = new TextItem("Remember Me");
        rememberMeItem.setHighlighted(false);
        rememberMeItem.setTextColor(0x00000000);
        rememberMeItem.setAlign(0);
        rememberMeItem.setFont(Font.getFont(Font.FACE_SYSTEM,
			 		               Font.STYLE_BOLD,
			 		               Font.SIZE_MEDIUM));
        rememberMeItem.setImage(ImageLoader.load("box"));
        rememberChecked = false;
        rememberMeItem.setCommand(rememberCommand);
        rememberMeItem.setListener(this);
        
        loginForm.addItem(rememberMeItem);

        loginForm.addItem(new TextItem(" "));

        loginCommand = new Command("", Command.OK, 1);
        loginItem = new TextItem("LogMe In");
        loginItem.setHighlighted(false);
        loginItem.setTextColor(0x00000000);
        loginItem.setAlign(0);
        loginItem.setFont(Font.getFont(Font.FACE_SYSTEM,
			 		   Font.STYLE_BOLD,
			 		   Font.SIZE_MEDIUM));
        loginItem.setCommand(loginCommand);
        loginItem.setListener(this);

        

        loginForm.addItem(loginItem);
        loginForm.addItem(new TextItem(" "));

        signUpCommand = new Command("", Command.OK, 1);
        TextItem registerItem = new TextItem("Sign Up");
        registerItem.setHighlighted(false);
        registerItem.setTextColor(0x00000000);
        registerItem.setAlign(0);
        registerItem.setFont(Font.getFont(Font.FACE_SYSTEM,
			 		   Font.STYLE_BOLD,
			 		   Font.SIZE_MEDIUM));
        registerItem.setCommand(signUpCommand);
        registerItem.setListener(this);

        

        loginForm.addItem(registerItem);
        loginForm.addItem(new TextItem(" "));


        ScrollForm menuForm = new ScrollForm();
        
        forgotPasswordCommand = new Command("Forgot Password", Command.OK, 1);
        TextItem forgotPasswordItem = new TextItem("Forgot Password");
        forgotPasswordItem.setHighlighted(false);
        forgotPasswordItem.setCommand(forgotPasswordCommand);
        forgotPasswordItem.setListener(this);
        menuForm.addItem(forgotPasswordItem);

        faqCommand = new Command("FAQ", Command.OK, 1);
        TextItem faqItem = new TextItem("FAQ");
        faqItem.setHighlighted(false);
        faqItem.setCommand(faqCommand);
        faqItem.setListener(this);
        menuForm.addItem(faqItem);


        // The Menu soft key opens menuForm, holding Forgot Password and FAQ.
        menuCommand = new Command("Menu", Command.BACK, 1);
        loginForm.setCommandButton(menuCommand, menuForm);
        loginForm.setListener(this);

        canvas.closeMenu();
        
        if(SavedSettings.exists()==false)
        {

        }
        else
        {
            Hashtable dataHash = SavedSettings.load();

            // The saved table must contain remember_me, because toString on a missing entry throws
            // a NullPointerException here.
            String savedRememberFlag = dataHash.get("remember_me").toString();
            if (savedRememberFlag.equalsIgnoreCase("Y"))
            {
                userNameItem.setLabelText((String)dataHash.get("username"));
                passwordItem.setLabelText((String)dataHash.get("password"));
                activationCodeItem.setLabelText("");
                // Busy is switched on before the login starts; startLogin switches it off itself
                // only when a field is empty.
                canvas.setBusy(true);
                startLogin((String)dataHash.get("username"),(String)dataHash.get("password"),(String)dataHash.get("pinnumber"));

            }
            else
            {
                // Without the remember flag the fields are only pre-filled, and the user must
                // press LogMe In.
                userNameItem.setLabelText((String)dataHash.get("username"));
                passwordItem.setLabelText((String)dataHash.get("password"));
                activationCodeItem.setLabelText("");



            }
        }
    }


    public final BaseForm getForm()
    {
		return loginForm;
    }

    public final void onCommand(Command c, FormItem item)
    {

        if(c == loginCommand)
        {
            canvas.closeMenu();
            
            // The current field contents are read at press time, so edits made after a pre-fill
            // are used.
            String username = userNameItem.getText();
            String password = passwordItem.getText();
            String activationCode = activationCodeItem.getText();
            canvas.setBusy(true);
            startLogin(username,password,activationCode);

        }
        else if(c == signUpCommand)
        {
            canvas.closeMenu();
            canvas.setDisplayable(midlet.showRegistrationScreen());
        }
        else if(c == forgotPasswordCommand)
        {
            canvas.closeMenu();
            midlet.requestPlatform(AppConfig.forgotPasswordUrl);
        }
        else if(c == faqCommand)
        {
            canvas.closeMenu();
            canvas.showScreen(midlet.showFaq());
        }
        else if(c == rememberCommand)
        {
        	// Each press flips the box image, the boolean and the Y/N flag together, keeping all
        	// three in step.
        	if(rememberChecked == true)
        	{
        		rememberMeItem.setImage(ImageLoader.load("box"));
                                rememberMeItem.onEnter();
				rememberChecked = false;
				rememberFlag = "N";
        	}
        	else
			{
        		rememberMeItem.setImage(ImageLoader.load("checkedbox"));
                                rememberMeItem.onEnter();
				rememberChecked = true;
				rememberFlag = "Y";
			}
        }
        else if(c == exitCommand)
        {
            canvas.closeMenu();
            midlet.exit();
        }
        

		return;
    }


    private void startLogin(String username, String password, String actCode)
    {

        String usernameValue = username;
        String passwordValue = password;
        String pinNumber = actCode;

        // Username and password must both be non-empty, while the activation code may be empty; a
        // null argument would throw on length().
        if(usernameValue.length() > 0 && passwordValue.length() > 0)
        {
            // Authentication runs off the UI thread, so the busy indicator stays on until other
            // code clears it.
            Thread thread = new Thread(new AuthenticationTask(this, usernameValue, passwordValue, pinNumber));
            thread.start();
        }
        else
        {
            canvas.closeMenu();
            loginForm.showPopupImage("Username and Password should not be empty..!!", ImageLoader.load("stop"));
            canvas.setBusy(false);
        }
    }

    public final boolean login(String username, String password, String pinNumber, String token)
    {
        boolean success = true;
        try
        {
            // Every value is percent-encoded into the query string, and the POST body itself is
            // empty.
            String urlString = AppConfig.verifyUrl + "username=" + encodeParam(username) + "&password=" + encodeParam(password) + "&pinnumber=" + encodeParam(pinNumber);

            // Only the username is logged, not the password or pin.
            System.out.println("Login url : " + AppConfig.verifyUrl + "username=" + username);
            response = SyncMlHttp.postText(urlString, "");

            System.out.println("Response : " + response);

            // The Unactive check comes first, so it decides the result even when the reply also
            // contains a result tag.
            if(response.indexOf("Unactive") != -1)
            {
                accountActive = false;
                success = false;

            }
            else
            {
                // A result tag marks success; the user id and IM name are then read from the id
                // and name tags.
                if (response.indexOf("<result>") != -1)
                {
                    String userID = XmlUtil.getTagContent(response,"id");
                    midlet.getSettings().setUserId(userID);

                    String imNameValue = XmlUtil.getTagContent(response,"name");
                    midlet.getSettings().setImName(imNameValue);

                    String usernameValue =username;
                    midlet.getSettings().setUsername(usernameValue);

                    String passwordValue = password;
                    midlet.getSettings().setPassword(passwordValue);



                    
                    Thread statusThread = new Thread(new AdvertLoader(this));
                    // run() is called directly, so the adverts load on this thread and finish
                    // before the preferences are saved.
                    statusThread.run();

                    // The token argument decides in savePreference whether the password is stored,
                    // and the IM status 0 is written only when the records are newly created.
                    savePreference(midlet.getSettings().getUserId(),username,password,token,pinNumber,"0");
                }
                else
                {
                    success = false;
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception, such as a network or parsing failure, ends here and makes the result
            // false.
            System.gc();
            ex.printStackTrace();
            success = false;
        }

        return success;

    }


    /**
     * Percent-encodes the UTF-8 bytes of value, leaving letters, digits and - _ . ~ unchanged; for
     * example, "a b" becomes "a%20b". A null value turns into the text null.
     */
    static String encodeParam(String value)
    {
        String text = String.valueOf(value);
        byte[] bytes;
        try
        {
            bytes = text.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException ueex)
        {
            // Falls back to the platform default encoding if UTF-8 is unsupported.
            bytes = text.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
        {
            // Masking turns a signed byte into 0..255, so bytes from 0x80 up index the hex table
            // correctly instead of going negative.
            int b = bytes[i] & 0xff;
            if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                || b == '-' || b == '_' || b == '.' || b == '~')
            {
                sb.append((char)b);
            }
            else
            {
                // Upper nibble, then lower nibble: the byte 0xC3 gives C then 3, so é (bytes C3
                // A9) becomes %C3%A9.
                sb.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0x0f));
            }
        }
        return sb.toString();
    }

    // Records: 1 session id, 2 username, 3 password (empty unless remembered), 4 token, 5 pin number, 6 IM status (only when first created)
    private void savePreference(String sessionid, String username, String password,String token, String pinNumber,String imStatus)
    {
        RecordStore rs = null;
        byte[] sessionidByte = sessionid.getBytes();
        byte[] usernameByte  = username.getBytes();
        // The password is stored only when token equals Y in any case; otherwise record 3 holds an
        // empty value.
        byte[] passwordByte = (token.equalsIgnoreCase("Y") ? password : "").getBytes();
        byte[] pinnumberByte = pinNumber.getBytes();
        byte[] tokenByte = token.getBytes();


        try
        {

            // The true flag creates the store when it is absent.
            rs = RecordStore.openRecordStore(AppConfig.loginStoreName,true);
            // setRecord needs an existing id; in a fresh store record 1 does not exist, so this
            // throws InvalidRecordIDException and control moves to the append branch.
            rs.setRecord(1, sessionidByte, 0, sessionidByte.length);
            rs.setRecord(2, usernameByte, 0, usernameByte.length);
            rs.setRecord(3, passwordByte, 0, passwordByte.length);
            rs.setRecord(4,tokenByte,0,tokenByte.length);
            rs.setRecord(5,pinnumberByte,0,pinnumberByte.length);

        }
        catch(RecordStoreNotFoundException rnfex)
        {
            
        }
        catch(InvalidRecordIDException ridex)
        {
            try
            {

                // Records are appended in layout order; in a new store the ids come out as 1 to 6,
                // and only this branch writes the IM status.
                rs.addRecord(sessionidByte, 0, sessionidByte.length);
                rs.addRecord(usernameByte, 0, usernameByte.length);
                rs.addRecord(passwordByte, 0, passwordByte.length);
                rs.addRecord(tokenByte,0,tokenByte.length);
                rs.addRecord(pinnumberByte,0,pinnumberByte.length);
                byte[] imStatusByte = imStatus.getBytes();
                rs.addRecord(imStatusByte,0,imStatusByte.length);

            }
            catch(RecordStoreException rsex)
            {
                
            }
            
        }
        catch(RecordStoreException rsex)
        {
            
        }
        finally
        {
            
            try
            {
                // rs stays null when opening failed, so there is nothing to close.
                if(rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch(RecordStoreException rsex)
            {
            }
            
        }


    }

    /**
     * For each advert XML element, fetches and scales its image and passes the image, text and
     * link to the midlet.
     */
    public final void showAdvertisements(Vector adVector)
    {
    	for(int i = 0; i < adVector.size(); i++)
    	{
	        String element = adVector.elementAt(i).toString();
	        String url = XmlUtil.getTagContent(element, "advimg");
	        // The image URL from advimg is loaded with the canvas width and 80 passed to the
	        // scaler.
	        byte[] image = ImageScaler.loadScaled(url, canvas.getWidth(), 80);
	        // When no image bytes come back, the midlet gets no image for that entry but still
	        // gets its text and link.
	        if(image != null) midlet.addAdvertImage(Image.createImage(image, 0, image.length));
	        String advtext = XmlUtil.getTagContent(element,"advtext");
	        midlet.addAdvertText(advtext);
	        String advlink = XmlUtil.getTagContent(element,"advlink");
	        midlet.addAdvertLink(advlink);
    	}
    }

    /**
     * These static accessors let code holding a LoginScreen read its private fields.
     */
    static String getRememberFlag(LoginScreen screen)
    {
        return screen.rememberFlag;
    }

    static Navigator getCanvas(LoginScreen screen)
    {
        return screen.canvas;
    }

    static MobiYard getMidlet(LoginScreen screen)
    {
        return screen.midlet;
    }

    static boolean isAccountActive(LoginScreen screen)
    {
        return screen.accountActive;
    }

    static BaseForm getFormOf(LoginScreen screen)
    {
        return screen.loginForm;
    }

    static String getResponse(LoginScreen screen)
    {
        return screen.response;
    }
}
