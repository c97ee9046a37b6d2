/*
 * Shows a finished chat's log as one text item per line and offers a menu to jump to the account
 * list or the buddy list. The constructor splits the Conference log on newlines and fills a
 * separate historyForm, which getForm returns. The two menu entries carry their own Command
 * objects, and onCommand tells them apart by identity.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ChatHistoryScreen extends BaseForm implements CommandHandler
{
    private MobiYard midlet = null;
    private Navigator canvas = null;
    private BaseForm historyForm = null;
    private Command buddyListCommand;
    private Command accountListCommand;

    public ChatHistoryScreen(MobiYard midlet, Navigator canvas, Conference con)
    {
        this.midlet = midlet;
        this.canvas = canvas;
        
        // The screen's content lives in this separate form rather than in this object, so callers
        // must display getForm(), not the ChatHistoryScreen itself.
        historyForm = new BaseForm();
        historyForm.setTitle("Chat Session History");

        String chatLog = con.getLog();
        
        Vector lineVector = new Vector();

        
        if(chatLog != "")
        {
	        int index = 0;
	        boolean loop = false;
	        // Each pass cuts off the text up to the next newline, so only newline-terminated lines
	        // become items: "hi\nbye\n" yields "hi" and "bye", while "hi\nbye" yields only "hi".
	        while(!loop)
	        {
	            index = chatLog.indexOf("\n");
	            if(index > -1)
	            {
		            String entry = chatLog.substring(0,index);
		            chatLog = chatLog.substring(index+1, chatLog.length());
		            lineVector.addElement(entry);
	            }
	            else
	            {
	                loop = true;
	            }
	        }

	        for(int i = 0; i < lineVector.size(); i++)
	        {
	            TextItem item = new TextItem(lineVector.elementAt(i).toString());
	            historyForm.addItem(item);
	        }
        }
        
        ScrollForm menuForm = new ScrollForm();
        
        // Both menu commands share an empty label, type and priority, so onCommand can tell them
        // apart only by reference, which is why they are kept in fields.
        accountListCommand = new Command("", Command.OK, 1);
        TextItem accountListItem = new TextItem("Account List");
        accountListItem.setTextColor(0x00000000);
        accountListItem.setCommand(accountListCommand);
        accountListItem.setListener(this);
        menuForm.addItem(accountListItem);
        
        buddyListCommand = new Command("", Command.OK, 1);
        TextItem buddyListItem = new TextItem("Buddy List");
        buddyListItem.setTextColor(0x00000000);
        buddyListItem.setCommand(buddyListCommand);
        buddyListItem.setListener(this);
        menuForm.addItem(buddyListItem);
        
        // The Menu soft key opens menuForm, which holds the two navigation items built above.
        Command menuCommand = new Command(StringResources.translate("Menu"), Command.BACK, 1);
        historyForm.setCommandButton(menuCommand, menuForm);
        historyForm.setListener(this);
    }

    public final BaseForm getForm()
    {
		return historyForm;
    }

    public final void onCommand(Command c, FormItem item)
    {
        if(c == accountListCommand)
        {
            // The menu is closed before switching, so the newly shown list is not left under an
            // open menu.
            canvas.closeMenu();
            canvas.showScreen(midlet.showAccountList(),2);
        }
        else if(c == buddyListCommand)
        {
            canvas.closeMenu();
            canvas.showScreen(midlet.showBuddyList(),2);
        }
    }
}
