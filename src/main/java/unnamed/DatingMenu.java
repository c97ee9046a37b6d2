/*
 * Builds a dating menu screen: a titled form with tappable "My Profile" and "Search Friend"
 * entries, each with an italic subtitle, plus a "Menu" button that opens a Messenger/Exit submenu.
 * Every tappable entry and the Home command report back to onCommand on this object. Home,
 * Messenger and Exit act at once through the navigator and midlet. Profile and Search each hand
 * this object to a task on a new thread, and the tasks read the navigator and midlet through the
 * static accessors.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Dating menu: builds its own BaseForm and acts as command handler for every item on it,
 * dispatching by Command identity.
 */
public final class DatingMenu extends BaseForm implements CommandHandler{
	
	private MobiYard midlet = null;
	private Navigator navigator = null;
	private BaseForm mainScreen = null;
	
	/**
	 * Each command belongs to exactly one item or button, so onCommand can tell the entries apart
	 * even when they share a label, type and priority.
	 */
	private Command exitCommand;
	private Command homeCommand;
	private Command profileCommand;
	private Command searchCommand;
	private Command messengerCommand;

	public DatingMenu(MobiYard midlet, Navigator navigator) {
    	
    	this.midlet = midlet;
    	this.navigator = navigator;
    	
    	// Callers display this separate form, obtained through getForm, rather than the DatingMenu
    	// object itself.
    	mainScreen = new BaseForm();
    	mainScreen.setTitle("MyLyfe");          	    	
    	// The dating-mode flag is set on construction and cleared on the Home and Messenger paths
    	// and by the Matchmaker menu; Exit leaves it set.
    	this.midlet.getSettings().setDatingMode(true);
		homeCommand = new Command("Home", Command.EXIT, 1);
		mainScreen.setCommand(homeCommand);
		mainScreen.setListener(this);
		
		TextItem blank = new TextItem(" ");
		mainScreen.addItem(blank);
		
		// The label is empty because the item's translated text is what is shown. The command only
		// identifies the tap.
		profileCommand = new Command("", Command.OK, 1);
    	TextItem chatItem = new TextItem(StringResources.translate("My Profile"));
    	chatItem.setHighlighted(false);
    	chatItem.setTextColor(0);
    	chatItem.setAlign(2);
    	chatItem.setFont(Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	    chatItem.setCommand(profileCommand);
	    chatItem.setListener(this);
	    mainScreen.addItem(chatItem);
    	
    	TextItem helpItem = new TextItem(StringResources.translate("Check your look...!!!"));
    	helpItem.setTextColor(Navigator.subtitleColor);
    	helpItem.setAlign(2);
    	helpItem.setFont(Font.getFont(0, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        mainScreen.addItem(helpItem);
        
        mainScreen.addItem(new TextItem(" "));
        
        searchCommand = new Command("", Command.OK, 1);
    	TextItem searchItem = new TextItem(StringResources.translate("Search Friend"));
    	searchItem.setHighlighted(false);
    	searchItem.setTextColor(0);
    	searchItem.setAlign(2);
    	searchItem.setFont(Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    	searchItem.setCommand(searchCommand);
	    searchItem.setListener(this);
	    mainScreen.addItem(searchItem);
    	
    	TextItem searchitem = new TextItem(StringResources.translate("Search your lucky one...!!!"));
    	searchitem.setTextColor(Navigator.subtitleColor);
    	searchitem.setAlign(2);
    	searchitem.setFont(Font.getFont(0, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        mainScreen.addItem(searchitem);
    	
	    // The submenu is not added to mainScreen as an item. It only appears through the Menu
	    // button set below.
	    ScrollForm subMenu = new ScrollForm();
	    
	    messengerCommand = new Command("", Command.OK, 1);
    	TextItem item = new TextItem("Messenger");
	    item.setTextColor(0);
	    item.setHighlighted(false);
	    item.setCommand(messengerCommand);
	    item.setListener(this);
	    subMenu.addItem(item);
	    
    	exitCommand = new Command("", Command.EXIT, 1);
    	TextItem item2 = new TextItem("Exit");
	    item2.setTextColor(0);
	    item2.setHighlighted(false);
	    item2.setCommand(exitCommand);
	    item2.setListener(this);
	    subMenu.addItem(item2);
	    
	    // The Menu command is local because the form shows subMenu itself and onCommand never
	    // checks for it.
	    Command menuCommand = new Command(StringResources.translate("Menu"), Command.BACK, 1);
	    mainScreen.setCommandButton(menuCommand, subMenu);

	}

	public final BaseForm getForm() {
		return mainScreen;
	}
	
	/**
	 * A command that matches none of the five fields, including the Menu command, is ignored.
	 */
	public final void onCommand(final Command command, final FormItem displayable) 
	{
		if(command == exitCommand)
		{			
			// The menu is closed before the midlet exits, so the shutdown starts from a screen
			// with no menu open.
			navigator.closeMenu();
			midlet.exit();
		}
		else if(command == homeCommand){			
			// Clearing the flag before leaving means the hub is shown outside dating mode.
			midlet.getSettings().setDatingMode(false);
			navigator.closeMenu();
			navigator.showScreen(midlet.showHub(), 2);
		}
		else if(command == messengerCommand){			
			midlet.getSettings().setDatingMode(false);
			navigator.closeMenu();
			midlet.openMessenger();
		}
		else if(command == profileCommand){			
			// Thread.start returns at once, so onCommand does not wait for the profile work. A
			// second tap starts a second task.
			Thread profilethread = new Thread(new ProfileTask(this));
			profilethread.start();
		}
		else if(command == searchCommand){			
    		Thread searchTask = new Thread(new SearchTask(this));
            searchTask.start();
		}
	}

	/**
	 * Static accessors let task classes reach the navigator and midlet from the DatingMenu they
	 * receive.
	 */
	static Navigator getNavigator(DatingMenu menu) {
		return menu.navigator;
	}

	static MobiYard getMidlet(DatingMenu menu) {
		return menu.midlet;
	}

}
