/*
 * Builds a login form with username and password fields and a radio group of four protocol
 * options, and turns the chosen protocol plus credentials into an AccountInfo. The radio group's
 * listener records the selection into protocol and useOwnHost. The Login and Save menu entries
 * later read those two fields, so an option must be picked before either succeeds. Login adds the
 * account to the app and also registers it as pending while the navigator shows busy; Save adds
 * it, persists it through AccountStore and returns to the account list. Cancel goes back to the
 * account list without building an account.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class AccountForm implements CommandHandler {
	
	/**
	 * Account Form
	 * 
	 */
	
	private MobiYard app=null;	
	private Navigator navigator=null;
	
	private BaseForm screen=null;
	
	/**
	 * Text inputs whose contents are read only when Login or Save is chosen; both must be
	 * non-empty for an account to be built.
	 */
	private TextItem username, password;
    private Command cancelCommand,saveCommand,loginCommand,protocolCommand;
    private RadioGroup protocolChoice=null;
    
    /**
     * Stays -1 until a protocol option is picked; the handler sets 2 for "M", 3 for "Y" and 0 for
     * both "G" and "J". Any other value sends Login and Save to the "select one protocol" popup.
     */
    private byte protocol=-1;
    /**
     * Only read when protocol is 0: true ("J") makes the account use AppConfig.host, false ("G")
     * makes it use the fixed host, both on port 5222.
     */
    private boolean useOwnHost=false;
    
    public AccountForm(MobiYard app,Navigator navigator)
	{
		this.app=app;
		this.navigator=navigator;
		
        screen=new BaseForm();
        screen.setTitle("Login..");	

        cancelCommand=new Command("Cancel", Command.EXIT, 1);
        screen.setCommand(cancelCommand);
        screen.setListener(this);
                      
    	// Opening this form clears the global logged-in flag and refreshes the navigator before
    	// any field exists.
    	Navigator.loggedIn=false;
    	navigator.refresh();
    			
        //username
		username=new TextItem();
		username.setBoxed(true);
		// The label is passed half the navigator width, for example 120 when the width is 240.
		username.setSubText("Username ",Navigator.labelStyle,new Integer(navigator.getWidth()/2),0);
	    username.setTextColor(0);
		username.setInputMode(TextField.ANY);		
		screen.addItem(username);
		
        //password
		password=new TextItem();
		password.setBoxed(true);
		password.setSubText("Password ",Navigator.labelStyle,new Integer(navigator.getWidth()/2),0);
	    password.setTextColor(0);
		password.setInputMode(TextField.PASSWORD);		
		screen.addItem(password);
		
		// One blank item added twice as vertical spacing before the protocol choices.
		TextItem item=new TextItem(" ");	
        screen.addItem(item);
        screen.addItem(item);        

        //choices
        protocolChoice=new RadioGroup();       
    	protocolChoice.setUncheckedImage(ImageLoader.load("box"));
    	protocolChoice.setCheckedImage(ImageLoader.load("checkedbox"));
    	RadioOption i1=new RadioOption("Msn [john@hotmail.com]","M",false);    	
    	RadioOption i2=new RadioOption("Yahoo [john@yahoo.com/john]","Y",false);
    	RadioOption i5=new RadioOption("GTalk [john@gmail.com]","G",false);
    	RadioOption i3=new RadioOption("MobiYard [john@jabber.example]","J",false);
        
        // The options are listed with "J" first, then "M", "Y" and "G"; none starts checked, which
        // is why protocol begins at -1.
        protocolChoice.addOption(i3);
    	protocolChoice.addOption(i1);
    	protocolChoice.addOption(i2);  
    	protocolChoice.addOption(i5);  
				
        // Its label is empty because onCommand tells commands apart by reference, not by label;
        // the login and save commands below rely on the same rule.
        protocolCommand=new Command("", Command.OK, 1);	
        protocolChoice.setCommand(protocolCommand);
        protocolChoice.setListener(this);
		screen.addItem(protocolChoice);
      
		ScrollForm subMenu=null;
		subMenu=new ScrollForm();
		
		TextItem item2=null;
	    loginCommand=new Command("", Command.OK, 1);		        
		item2=new TextItem("Login");
		item2.setTextColor(0);
    	item2.setCommand(loginCommand);
    	item2.setListener(this);
		subMenu.addItem(item2);

		TextItem item3=null;	    
	    saveCommand=new Command("", Command.OK, 1);		        
		item3=new TextItem("Save");
		item3.setTextColor(0);
    	item3.setCommand(saveCommand);
    	item3.setListener(this);
		subMenu.addItem(item3);
		
        //menu command
        Command menuCommand=new Command(StringResources.translate("Menu"), Command.BACK, 1);
        screen.setCommandButton(menuCommand, subMenu);
        screen.setListener(this);
	}
	
	public final BaseForm getScreen()
	{
						return screen;
    }
    
	/**
	 * Compares the command by identity; cancel, login and save form one chain, and the protocol
	 * check that follows is separate but cannot match the same command.
	 */
	public final void onCommand(Command c, FormItem item) 
	{
        if (c == cancelCommand)
        {
        	navigator.closeMenu();
			navigator.showScreen(app.showAccountList());
        } 
        else if(c==loginCommand)
        { 
        	try
        	{
	        	// Empty-field check runs before busy is set, so this early return leaves the busy
	        	// state untouched.
	        	if(username.getText().equalsIgnoreCase("") || password.getText().equalsIgnoreCase(""))
	        	{
	        		navigator.closeMenu();
	        		navigator.getCurrent().showPopupImage("Check account settings..!!", null);	
	        		
	        		return;
	        	}
	        	
	        	navigator.closeMenu();
	        	// Busy is set before the protocol is examined; the no-protocol branch and the
	        	// exception handler clear it, while the success path leaves it set.
	        	navigator.setBusy(true);

	        	AccountInfo ai=null;	        	
	        	// Protocols 3 and 2 use the four-argument constructor; protocol 0 adds a host,
	        	// port 5222 and two false flags.
	        	if(protocol==3)
	        	{
	        		ai=new AccountInfo(username.getText(), password.getText(), (byte)3, false);
	        	}
	        	else if(protocol==2)
	        	{
	        		ai=new AccountInfo(username.getText(), password.getText(), (byte)2, false);
	        	}
	        	else if(protocol==0)
	        	{
	        		if(this.useOwnHost)
	        			ai=new AccountInfo(username.getText(), password.getText(), (byte)0, AppConfig.host, 5222, false, false);
	        		else
	        			ai=new AccountInfo(username.getText(), password.getText(), (byte)0, "talk.google.com", 5222, false, false);
	        		
	        	}
	        	else
	        	{
		        	navigator.closeMenu();
		        	navigator.getCurrent().showPopupImage("Please select one protocol..!!", null);
		        	
	        		navigator.setBusy(false);
		        	return;	        		
	        	}
	        	
	        	// The account is added to the app and also registered as pending; nothing is
	        	// written through AccountStore on this path.
	        	this.app.addAccount(ai);
	        	this.app.addPendingAccount(ai);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        		navigator.setBusy(false);
        	}	
        }
        else if(c==saveCommand)
		{
        	try
        	{
	        	// Same emptiness check as Login, but Save never sets busy, so none of its exits
	        	// clear it.
	        	if(username.getText().equalsIgnoreCase("") || password.getText().equalsIgnoreCase(""))
	        	{
	        		navigator.closeMenu();
	        		navigator.getCurrent().showPopupImage("Check account settings..!!", null);	        		
	        		
	        		return;
	        	}
	        	
	        	AccountInfo ai=null;	        	
	        	if(protocol==3)
	        	{
	        		ai=new AccountInfo(username.getText(), password.getText(), (byte)3, false);
	        	}
	        	else if(protocol==2)
	        	{
	        		ai=new AccountInfo(username.getText(), password.getText(), (byte)2, false);
	        	}
	        	else if(protocol==0)
	        	{
	        		if(this.useOwnHost)
	        			ai=new AccountInfo(username.getText(), password.getText(), (byte)0, AppConfig.host, 5222, false, false);
	        		else
	        			ai=new AccountInfo(username.getText(), password.getText(), (byte)0, "talk.google.com", 5222, false, false);
	        	}
	        	else
	        	{
		        	navigator.closeMenu();
		        	navigator.getCurrent().showPopupImage("Please select one protocol..!!", null);
		        	
		        	return;	        		
	        	}
	        	
	        	this.app.addAccount(ai);
	        	// Unlike Login, the account is persisted before the form switches to the account
	        	// list.
	        	AccountStore.save(ai);
	        	
	        	navigator.showScreen(this.app.showAccountList(),0);
	        	
	        	System.out.println("[INFO] ACCOUNT CREATED SUCCESSFULLY");	
	        	return;
        	}
        	catch(Exception e)
        	{
        		// On failure the form stays open with whatever was typed.
        		e.printStackTrace();
        	}

		}
    	if(c==this.protocolCommand)
    	{

    		// Takes the first element of the group's selection, so it expects at least one option
    		// to be selected when this command fires.
    		RadioOption r=(RadioOption)((RadioGroup)item).getSelected().elementAt(0);
    		String value=(String)r.getValue();
    		
    		// Worked mapping: "M" gives 2, "Y" gives 3, "G" gives 0 with the fixed host and "J"
    		// gives 0 with AppConfig.host; any other value leaves both fields as they were.
    		if(value.equals("M"))
    			protocol=2;
    		else if(value.equals("Y"))
    			protocol=3;
    		else if(value.equals("G")){
    			this.useOwnHost=false;
    			protocol=0;
    		}
     	    else if(value.equals("J")){
    	    	this.useOwnHost=true;
    	    	protocol=0;
    	    }
    	}    		
	}
}
