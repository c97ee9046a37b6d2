/*
 * Builds a form where the user picks one of the connected accounts whose username contains
 * AppConfig.host, then starts an add-contact task on its own thread. The constructor lays out
 * several parts: an optional username input, shown only when the given user id is empty, a
 * caption, and one box-image item per matching account, each kept in checkboxes. onCommand handles
 * three cases. The menu's add command closes the menu and runs AddContactTask with this screen.
 * Back returns to the buddy list. Any other command marks the focused account item as chosen and
 * stores its text in selectedName. If add is chosen before any account item, selectedName is still
 * null.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Screen for adding a contact to one of the active accounts.
 */

public final class AddContactScreen
        implements CommandHandler {

    MobiYard manager = null;
    Navigator display = null;
    private BaseForm form = null;
    private Vector contacts = null;
    private Vector checkboxes = null;
    // exit (back) command
    private Command backCommand;
    private Command addCommand;
    private Command contactCommand;
    TextItem usernameField;
    private TextItem contactItem;
    /**
     * Text of the account item that was focused when its command fired; null until an account item
     * has been chosen.
     */
    String selectedName;
    /**
     * User id given to the constructor; when it is empty, the constructor adds the username input
     * field.
     */
    String username="";

    public AddContactScreen(MobiYard manager, Navigator display, String userId) {
        this.manager = manager;
        this.display = display;

        form = new BaseForm();
        form.setTitle("Add Contact");

        username=userId;
        
        // create commands and register listener

        backCommand = new Command("Back", Command.EXIT, 1);
        form.setCommand(backCommand);
        form.setListener(this);
        
        
        usernameField= new TextItem();
        // the username field is only shown when no user id was given
        if (username.equalsIgnoreCase("")){
        usernameField.setBoxed(true);
        // The label gets a quarter of the display width plus 10 pixels, and the input gets the
        // rest; on a 240-pixel display that is 70 for the label and 170 for the input.
        usernameField.setSubText("Username ",
                Navigator.labelFont, new Integer(display.getWidth() / 4 + 10),
                0);
        usernameField.setFixedWidth(new Integer(display.getWidth()
                - display.getWidth() / 4 - 10));
        usernameField.setInputMode(0);
        form.addItem(usernameField);
        form.addItem(new TextItem("Ex : john"));
        }
        
        
        contacts = new Vector();
        // The midlet's account list replaces the empty vector; a null or empty list adds no
        // account items, leaving only the captions.
        contacts = this.manager.getAccounts();
        checkboxes=new Vector();
        form.addItem(new TextItem(" "));
        form.addItem(new TextItem("You are logged in as : "));
        form.addItem(new TextItem(" "));
        if (contacts != null && contacts.size() > 0) {
            AccountInfo contact = null;
            for (int i = 0; i < contacts.size(); i++) {
                contact = (AccountInfo) contacts.elementAt(i);
                // An account is listed only if its username contains AppConfig.host and it is
                // connected at the moment the form is built.
                if (contact.getUsername()
                        .indexOf(AppConfig.host) != -1) {
                	   if (contact.isConnected()) {
                        // Each account item gets its own OK command with an empty label; onCommand
                        // tells these apart from add and back only because they are neither of
                        // those two objects.
                        contactCommand = new Command("",
                                Command.OK, 1);
                        contactItem = new TextItem(
                                ImageLoader.load("box"), contact
                                        .getUsername());
                        contactItem.setCommand(contactCommand);
                        contactItem.setListener(this);
                        form.addItem(contactItem);
                        // Kept so onCommand can walk every account item, not just the one that
                        // fired.
                        checkboxes.addElement(contactItem);

                    }
                }
            }
        }
        
	        // Menu opened by the form's Menu button; its single item carries addCommand.
	        ScrollForm menu = new ScrollForm();
	        addCommand = new Command(
                    "", Command.OK, 1);
	        TextItem menuItem = new TextItem("Add Contact");
            menuItem.setTextColor(0x000000);
            menuItem.setCommand(addCommand);
            menuItem.setListener(this);
            menu.addItem(menuItem);

	        
	        Command command2 = new Command(StringResources.translate("Menu"),
	                Command.BACK, 1);
	        form.setCommandButton(command2,menu);
        
        // set header text
        try {
            // Any exception while getting or wrapping the advert text is caught and ignored, so
            // the form is then shown without a header.
            ScrollingText head = new ScrollingText(this.manager.getAdvertText(0));
            form.setHeader(head);
        } catch (Exception e) {
        }

        form.setListener(this);
    } // constructor

    /**
     * Return form.
     */
    public final BaseForm getForm() {
        return form;
    } // getForm

    /**
     * Notification from the form of user selection of menu or item command.
     */
    public final void onCommand(Command command, FormItem item) {

    	
        if (command == addCommand) {
        	display.closeMenu();
        	// AddContactTask receives this screen, so it runs with whatever selectedName and
        	// usernameField hold at this moment.
        	new Thread(new AddContactTask(this)).start();
    }else	if (command == backCommand) {
        
            display.closeMenu();
            display.showScreen(manager.showBuddyList(),
                    2);
        } else {
		
		
		TextItem checkbox;
		
		// Every item is reset on each selection: the focused one gets the checked image and
		// becomes selectedName, the rest go back to the empty box. At most one item therefore
		// looks checked, and with none focused, selectedName keeps its old value.
		for (int i = 0; i < checkboxes.size(); i++) {
			checkbox = (TextItem) checkboxes.elementAt(i);
			
			if (checkbox.isFocused()) {
				
				selectedName=checkbox.getText();
				
				checkbox.setImage(ImageLoader.load("checkedbox"));
				checkbox.onEnter();
			}else{
			checkbox.setImage(ImageLoader.load("box"));
			checkbox.onEnter();
			}
		}
	
	}

	
	} // onCommand

} // AddContactScreen
