/*
 * Builds the matchmaking menu screen and routes its actions. The constructor turns dating mode off
 * in the midlet's settings, lays out spacer and caption rows on a BaseForm, puts Messenger and
 * Exit rows in a ScrollForm tied to a Menu button, and registers itself as listener on every
 * clickable row. onCommand matches the received Command by identity: navigation commands close the
 * menu and switch screens, while profile and search start background tasks that are handed this
 * menu.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public final class MatrimonyMenu extends BaseForm implements CommandHandler
{
  MobiYard midlet = null;
  Navigator display = null;
  
  private BaseForm menuForm = null;
  private Command homeCommand;
  private Command exitCommand;
  private Command profileCommand;
  private Command searchCommand;
  private Command messengerCommand;
  
  public MatrimonyMenu(MobiYard midlet, Navigator display) 
  {
    this.midlet = midlet;
    this.display = display;
    this.midlet.getSettings().setDatingMode(false);
    
    menuForm = new BaseForm();
    menuForm.setTitle("Matchmaker");

    homeCommand = new Command("Home", Command.EXIT, 1);
    menuForm.setCommand(homeCommand);
    menuForm.setListener(this);
    
    TextItem item = null;
    item = new TextItem(" ");
    menuForm.addItem(item);

    // MyProfile
    profileCommand = new Command("", Command.OK, 1);		
    item = new TextItem(StringResources.translate("My Profile"));
    // With highlighting off a focused row gets no full-width focus fill, though TextItem.paint
    // still applies the focus text colour and line fill when hasCommand reports true.
    item.setHighlighted(false);
    item.setTextColor(0x000000);
    // Align 2 keeps the label block at x 0, the left edge, in TextItem.paint.
    item.setAlign(2);
    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    item.setCommand(profileCommand);
    item.setListener(this);
    menuForm.addItem(item);
    
    item = new TextItem(StringResources.translate("Check your look...!!!"));
    item.setTextColor(Navigator.defaultTextColor);
    item.setAlign(2);
    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
    menuForm.addItem(item);
    
    item = new TextItem(" ");
    menuForm.addItem(item);
    
    searchCommand = new Command("", Command.OK, 1);
    item = new TextItem(StringResources.translate("Search Partner"));
    item.setHighlighted(false);
    item.setTextColor(0x000000);
    item.setAlign(2);
    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    item.setCommand(searchCommand);
    item.setListener(this);
    menuForm.addItem(item);
    
    item = new TextItem(StringResources.translate("Search your lucky one...!!!"));
    item.setTextColor(Navigator.defaultTextColor);
    item.setAlign(2);
    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
    menuForm.addItem(item);
    
    ScrollForm scrollForm = new ScrollForm();
    
    messengerCommand = new Command("", Command.OK, 1);
    item = new TextItem("Messenger");
    item.setTextColor(0x000000);
    item.setHighlighted(false);
    item.setCommand(messengerCommand);
    item.setListener(this);
    scrollForm.addItem(item);
    
    exitCommand = new Command("", Command.EXIT, 1);
    item = new TextItem("Exit");
    item.setTextColor(0x000000);
    item.setHighlighted(false);
    item.setCommand(exitCommand);
    item.setListener(this);
    scrollForm.addItem(item);
    
    // The Menu button is tied to scrollForm, which holds the Messenger and Exit rows; those two
    // labels are not passed through StringResources.translate.
    Command com = new Command(StringResources.translate("Menu"), Command.BACK, 0x01);
    menuForm.setCommandButton(com, scrollForm);
  }
  
  public BaseForm getForm()
  {
    return menuForm;
  }
  
  /* ----------------------------------------------------------------------------------------
   * Commands
   */
  public void onCommand(Command command, FormItem item)
  {
    // Each check compares references; after exit the remaining checks still run but cannot match,
    // since every field holds a distinct Command.
    if(command == exitCommand)
    {
      display.closeMenu();
      midlet.exit();
    }
    
    if(command == homeCommand)
    {
      display.closeMenu();
      display.showScreen(midlet.showHub(), 2);
    }
    
    if(command == messengerCommand)
    {
      display.closeMenu();
      midlet.openMessenger();
    }
    
    // Profile and search work runs on a new thread per press, so the listener returns at once;
    // pressing again starts another task.
    if(command == profileCommand)
    {
      new Thread(new FetchOnlineTask(this)).start();
    }
    else if(command == searchCommand)
    {
      new Thread(new FetchTask(this)).start();
    }
  }

	/**
	 * Static accessors that let code holding a menu reach its navigator and midlet fields.
	 */
	static Navigator getDisplay(MatrimonyMenu screen) {
		return screen.display;
	}
	static MobiYard getMidlet(MatrimonyMenu screen) {
		return screen.midlet;
	}
}
