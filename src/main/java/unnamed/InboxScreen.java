/*
 * Builds the inbox form. The constructor fetches the current user's messages from the inbox
 * service and adds a bold contact row and a shortened message row for each record. It then sets a
 * menu holding a Create entry and titles the form with the record count. The network call runs
 * inside the constructor, between setting and clearing the navigator's busy flag. Selecting a
 * contact row passes that row's message id, the parsed records and the form to the app's message
 * viewer. Back and Create switch to other voice message screens.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Although the class extends BaseForm, the screen it shows is the separate form field returned by
 * getForm.
 */
public final class InboxScreen extends BaseForm implements CommandHandler
{
	private MobiYard			midlet		= null;
	private Navigator			navigator	= null;
	private BaseForm			form		= null;
	
	private Command 			backCommand;	
	/**
	 * Reassigned for every message, so after loading it holds only the last row's command;
	 * onCommand identifies message rows by label instead.
	 */
	private Command 			messageCommand;    
    private Command 			createCommand;
    
    
	/**
	 * Records parsed from the inbox reply, handed as a whole to the message viewer. It starts
	 * empty, so the title shows 0 if the request fails before parsing.
	 */
	private Vector messages = null;
	private Vector messageItems = null;
    
	private Image defaultIcon;
	private Image attachmentIcon;

	
	public InboxScreen(MobiYard midlet, Navigator navigator)
	{
		
		this.midlet = midlet;
		this.navigator = navigator;
		form = new BaseForm();
		
		form.setTitle("Inbox");
		backCommand = new Command("Back",Command.EXIT,1);
		
		form.setCommand(backCommand);
		form.setListener(this);
		
        
		messages = new Vector();
		messageItems = new Vector();
		
		
		TextItem title1 = new TextItem(" ");
		form.addItem(title1);
			
		navigator.setBusy(true);
		try
		{	defaultIcon = Image.createImage("/images/sms.jpg");		
			// The user id is appended to the configured inbox address with no separator added.
			String url=AppConfig.inboxUrl+this.midlet.getSettings().getUserId();
			String resp  = SyncMlHttp.postText(url, "");
			messages = XmlUtil.extractElements("<PARSE><STATUS>" + resp + "</STATUS></PARSE>", "record");
			// With no record elements the loop adds no rows.
			for(int i = 0; i < messages.size(); ++i)
			{
             
             String xmlItem = messages.elementAt(i).toString();
             String id = "";
             String con = "";
             String msg = "";
             String path = "";
             // All four lookups share one try block. If a lookup throws, that field and every
             // later one stay empty strings and the row is still added.
             try{
             id = XmlUtil.getTagContent(xmlItem, "id");
             con = XmlUtil.getTagContent(xmlItem, "contact");
             msg = XmlUtil.getTagContent(xmlItem, "message");
             path = XmlUtil.getTagContent(xmlItem, "path").trim();
             }
             catch(Exception e){e.printStackTrace();}
             // The message id travels as the command label; onCommand reads it back to open the
             // matching message.
             messageCommand = new Command(id,Command.OK,1);
             TextItem conTitle =  new TextItem(defaultIcon, con);
             conTitle.setTextColor(0);
             conTitle.setAlign(2);
             conTitle.setCommand(messageCommand);
             conTitle.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
             conTitle.setListener(this);
             form.addItem(conTitle);
             messageItems.addElement(conTitle);			
             
             String shortMsg = msg;
             // The preview keeps at most 40 characters: a 55-character message shows its first 40
             // followed by "...", and "..." is appended even to short messages.
             if(msg.length() > 40)
             shortMsg = msg.substring(0, 40);
             
  //////////////////To Check the Msg has an Attachment or Not//////////////////////////
             if(path.length()>0)
            	 attachmentIcon = Image.createImage("/images/attachment.jpg");             
             else
            	 attachmentIcon = null;
             // A non-empty path means the message has an attachment, so the preview row gets the
             // attachment icon; otherwise it has no icon.
             TextItem conMsg = new TextItem(attachmentIcon,shortMsg + "...");
             conMsg.setTextColor(0);
             conMsg.setAlign(2);
             conMsg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
             form.addItem(conMsg);
       	 
			}
                    
			
			
		}
		catch(Exception ex)
		{ex.printStackTrace();
		 // Rows added before the failure stay on the form, and the menu and title below are still
		 // set.
		 form.showPopupImage("Unable to load the inbox...!!!", null);}
		// Busy is cleared on both outcomes because the catch above does not rethrow.
		navigator.setBusy(false);
		
        ScrollForm menu1 = new ScrollForm();
        // Matched by identity in onCommand before the label fallback, so its empty label is never
        // taken for a message id.
        createCommand = new Command("",Command.OK,1);				
        TextItem text = new TextItem("Create");		      
        text.setTextColor(0);
		text.setHighlighted(false);
		text.setCommand(createCommand);
        text.setListener(this);
        menu1.addItem(text);
        Command menuCommand1 = new Command(StringResources.translate("Menu"),
								           Command.BACK, 1);
        form.setCommandButton(menuCommand1, menu1);
        form.setListener(this);
        // Title count is the number of parsed records, e.g. "Inbox:3" for three records.
        form.setTitle("Inbox:"+messages.size());
        form.onEnter();
	}
	

	public final BaseForm getForm() {
		return form;
	}

	/**
	 * Back and Create are compared by identity first; any other command is treated as a message
	 * row whose label is the message id.
	 */
	public final void onCommand(Command command, FormItem sender)
	{
		if(command == backCommand)
		{
			System.gc();
			navigator.showScreen(midlet.showVoiceMessageMenu());
		}
		else if(command == createCommand)
		  {
			// Busy is set here and not cleared in this method.
			navigator.setBusy(true);
            navigator.showScreen(midlet.showVoiceMessageScreen());
		  }
      else {				
			String id;
			id = (command).getLabel();//to get Message Id from list		
			navigator.showScreen(midlet.showMessageViewer(id, messages,form));
           }
    }
}
