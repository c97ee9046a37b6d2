/*
 * Builds the buddy list form: a blank spacer row, one icon-and-name row per contact from the
 * midlet, and a Menu button opening a sub-list of Add Contact, Remove Contact, Account List,
 * History and Chat Sessions. The screen is listener for every row and for the form, so all choices
 * arrive in onCommand. onCommand resolves the target contact from the focused row, then switches
 * screens through the navigator, starts a background delete, or opens the contact's conversation,
 * creating one if none exists. getContactIcon picks each row's icon from the contact's session
 * kind and status.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class BuddyListScreen implements CommandHandler 
{
	
	private MobiYard midlet = null;
	private Navigator navigator = null; 
	private BaseForm listForm = null;
	private javax.microedition.lcdui.Command homeCommand;
	private javax.microedition.lcdui.Command historyCommand;
	private javax.microedition.lcdui.Command accountListCommand;
	private javax.microedition.lcdui.Command chatSessionsCommand;
	/**
	 * Reassigned for every contact row, so after construction it holds only the last one; contact
	 * rows are recognised in onCommand by matching none of the other commands.
	 */
	private javax.microedition.lcdui.Command openContactCommand;
	private javax.microedition.lcdui.Command addContactCommand;
	private javax.microedition.lcdui.Command removeContactCommand;
	private Vector contacts = null;
	/**
	 * Holds only the contact rows, in the order they were added, without the spacer; onCommand
	 * scans it for the focused row.
	 */
	private Vector contactItems = null;
	/**
	 * Conference found or created by the most recent History or contact selection.
	 */
	private Conference lastConversation = null;
	/**
	 * Scratch value for the row being built; after construction it holds the last contact's name.
	 */
	private String displayName = "";

	public BuddyListScreen(final MobiYard midlet,final Navigator navigator)
	{
		this.midlet = midlet;
		this.navigator = navigator;
		this.listForm = new BaseForm();
		listForm.setTitle("Buddy List");
		homeCommand = new javax.microedition.lcdui.Command("Home",Command.EXIT,1);
		listForm.setCommand(homeCommand);
		contacts = new Vector();
		contactItems = new Vector();
		contacts = this.midlet.getContactList();
		// The one-space row sits above the contacts and is not put in contactItems, so it is never
		// taken for a contact.
		TextItem textItem = new TextItem(" ");
		listForm.addItem(textItem);
		
		if(contacts.size() != 0)
		{
			for (int i=0 ; i< contacts.size() ; i++)
			{
				Buddy bud = (Buddy) contacts.elementAt(i);
				Image contactIcon = null;
				
				// If the icon can't be obtained the row is still added, just with a null icon.
				try
				{
					contactIcon = getContactIcon(bud);
				}
				catch(Exception e) 
				{
					e.printStackTrace();
				}
				
				// The screen name is shown when present, otherwise the name; if reading the screen
				// name throws, the name is used. For example, name alice with screen name Alice B
				// shows Alice B.
				try
				{
					if(bud.getScreenName() != null)
					{
						displayName = bud.getScreenName();
					}
					else
					{
						displayName = bud.getName();
					}
				}
				catch(Exception e)
				{
					displayName = bud.getName();
				}
				// Each row gets its own OK command labelled with the shown name, so the label
				// alone can identify the contact in onCommand.
				openContactCommand = new javax.microedition.lcdui.Command(displayName, javax.microedition.lcdui.Command.OK, 1);
				TextItem item = new TextItem(contactIcon,displayName);
				item.setTextColor(0x00000000);
				item.setAlign(2);
				item.setCommand(openContactCommand);
				item.setListener(this);
				listForm.addItem(item);
				contactItems.addElement(item);
			}
		}
		else
		{
			// An empty list only adds a popup on the current screen; the form and its menu are
			// still built.
			this.navigator.getCurrent().showPopupImage("Buddy List Empty..!!",null);
		}
		
		// The menu entries carry empty-label commands, told apart in onCommand by object identity
		// rather than by label.
		ScrollForm sub   = new ScrollForm();
		addContactCommand = new javax.microedition.lcdui.Command("",javax.microedition.lcdui.Command.OK,1);
		TextItem item = new TextItem("Add Contact");
		item.setTextColor(0x00000000);
		item.setCommand(addContactCommand);
		item.setListener(this);
		sub.addItem(item);
		removeContactCommand = new javax.microedition.lcdui.Command("",javax.microedition.lcdui.Command.OK,1);
		item = new TextItem("Remove Contact");
		item.setTextColor(0x00000000);
		item.setCommand(removeContactCommand);
		item.setListener(this);
		sub.addItem(item);
		accountListCommand = new javax.microedition.lcdui.Command("",Command.OK,1);
		item = new TextItem("Account List");
		item.setTextColor(0x00000000);
		item.setCommand(accountListCommand);
		item.setListener(this);
		sub.addItem(item);
		historyCommand = new javax.microedition.lcdui.Command("",Command.OK,1);
		item = new TextItem("History");
		item.setTextColor(0x00000000);
		item.setCommand(historyCommand);
		item.setListener(this);
		sub.addItem(item);
		chatSessionsCommand = new javax.microedition.lcdui.Command("",Command.OK,1);
		item = new TextItem("Chat Sessions");
		item.setTextColor(0x00000000);
		item.setCommand(chatSessionsCommand);
		item.setListener(this);
		sub.addItem(item);
		// The Menu button opens sub as a sub-list; only this label goes through
		// StringResources.translate.
		javax.microedition.lcdui.Command m = new javax.microedition.lcdui.Command(StringResources.translate("Menu"),Command.BACK,1);
		listForm.setCommandButton(m,sub);
		listForm.setListener(this);
	}
	
	public BaseForm getListForm()
	{
		return listForm;
	}
	
	/**
	 * contactName starts as the command's label and is replaced by the text of the focused contact
	 * row, if one is focused. Because menu commands have empty labels, History and Remove Contact
	 * act on the focused row. Branches are chosen by command identity, and any command that is not
	 * home or a menu entry is handled as a contact row.
	 */
	public void onCommand(javax.microedition.lcdui.Command c,FormItem source)
	{
		String contactName = null;
		contactName = c.getLabel();
		if(contactItems != null)
		{
			for (int i=0 ; i< contactItems.size() ; i++)
			{
				TextItem item = (TextItem) contactItems.elementAt(i); 
				if(item.isFocused())
				{
					contactName = item.getText();
					break;
				}
			}
		}
		if (c == homeCommand)
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showHub(),2);
		}
		else if (c == addContactCommand)
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showAddContact(""),1);
		}
		else if (c == removeContactCommand)
		{	
			// The first contact whose name or screen name equals contactName, ignoring case, is
			// chosen; with no match the method returns after closing the menu.
			Buddy buddy = null;
			navigator.closeMenu();
			String name = contactName;
			 for(int i=0 ; i<contacts.size() ; i++)
			 {
				Buddy candidate = (Buddy)contacts.elementAt(i);
				if(candidate.getName().equalsIgnoreCase(contactName) || (candidate.getScreenName() != null && candidate.getScreenName().equalsIgnoreCase(contactName)))
				{
					buddy = candidate;
					break;
				}
			 }
			 if(buddy == null)
			 {
			 	return;
			 }
			 ContactService cgroup = buddy.getSession();
			 // Only kind 0 contacts whose account name contains the configured domain are deleted, on a
			 // background thread; any other contact gets an alert.
			 if(cgroup.getKind() == 0 && (buddy.getAccountName().indexOf(AppConfig.domain) != -1))
			 {
			 	new Thread(new DeleteContactTask(this,name,cgroup,buddy)).start();
			 }
			 else
			 {
			 	listForm.onEnter();
			 	navigator.getCurrent().showPopupImage("Can not delete contact...!!",null);
			 }
		}
		else if (c == accountListCommand)
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showAccountList(),2);
		}
		else if (c == chatSessionsCommand)
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showChatList(),2);
		}
		else if(c == historyCommand)
		{
			// The name and the screen name are compared, as the row shows the screen name when
			// there is one; no match shows no conversation.
			lastConversation = null;
			for (int i=0 ; i<contacts.size() ; i++)
			{
				Buddy contactITem = (Buddy) contacts.elementAt(i);
				if(contactITem.getName().equalsIgnoreCase(contactName) || (contactITem.getScreenName() != null && contactITem.getScreenName().equalsIgnoreCase(contactName)))
				{
					// The loop does not stop at a match, so when names repeat, the last matching
					// contact's conference is the one shown.
					lastConversation = contactITem.getSession().findConference(contactITem);
				}
			}
			navigator.closeMenu();
			if(lastConversation != null)
			{
				navigator.showScreen(midlet.showChatHistory(lastConversation),1);
			}
			else
			{
				navigator.getCurrent().showPopupImage("  Last conversation empty..!!!",null);
			}
		}
		else
		{
			// Each contact is tried on its name first, then on its screen name. The first hit gets
			// its existing conference, or a new one created by its session when findConference
			// returns null.
			for (int i=0 ; i<contacts.size() ; i++)
			{
				Buddy contactITem = (Buddy) contacts.elementAt(i);
				System.out.println("Contact name : "+contactName);
				System.out.println("User name : "+contactITem.getName());
				System.out.println("Screen name : "+contactITem.getScreenName());
				if(contactITem.getName().equalsIgnoreCase(contactName))
				{
					lastConversation = contactITem.getSession().findConference(contactITem);
					if(lastConversation == null)
					{
						lastConversation = contactITem.getSession().createConference(contactITem);
					}
					break;
				}
				else if (contactITem.getScreenName() != null)
				{
					if(contactITem.getScreenName().equalsIgnoreCase(contactName))
					{
						lastConversation = contactITem.getSession().findConference(contactITem);
						if(lastConversation == null)
						{
							lastConversation = contactITem.getSession().createConference(contactITem);
						}
						break;
					}
				}
			}
			if(lastConversation != null)
			{
				navigator.showScreen(midlet.showConversation(lastConversation,""),1);
			}
		}		
	}

	/**
	 * This method loads an image to be displayed for an online or offline 
	 * buddy.
	 */
	private static Image getContactIcon(Buddy contact) 
	{
		// Status codes differ by session kind: kind 0 uses -1 for offline, 0 or 127 for online and
		// 2 for busy, with anything else shown as stepped out. Any kind other than 0, 2 or 3
		// leaves the image null; so does a load failure, which is only logged.
		Image image = null;

		try 
		{
			switch(contact.getSession().getKind()) 
			{
				case 0:
					if (contact.getStatus() == -1) 
					{
						image = Image.createImage("/com/fentalix/media/my/offline.png");
					}
					else if ((contact.getStatus() == 0) || (contact.getStatus() == 127)) 
					{
					 	image = Image.createImage("/com/fentalix/media/my/online.png");
					} 
					else if (contact.getStatus() == 2) 
					{
						image = Image.createImage("/com/fentalix/media/my/busy.png");
					} 
					else 
					{
						image = Image.createImage("/com/fentalix/media/my/steppedout.png");
					}
					break;

				// In this kind 0 means offline and 1 means online, unlike kind 0; values outside 0
				// to 7 load online.jpg.
				case 2:
					if (contact.getStatus() == 0) 
					{
						image = Image.createImage("/com/fentalix/media/my/offline.png");
					} 
					else if (contact.getStatus() == 1) 
					{
						image = Image.createImage("/com/fentalix/media/my/online.png");
					} 
					else if (contact.getStatus() == 2) 
					{
						image = Image.createImage("/com/fentalix/media/my/brb.png");
					} 
					else if (contact.getStatus() == 3) 
					{
						image = Image.createImage("/com/fentalix/media/my/busy.png");
					} 
					else if (contact.getStatus() == 4) 
					{
						image = Image.createImage("/com/fentalix/media/my/onphone.png");
					} 
					else if (contact.getStatus() == 5) 
					{
						image = Image.createImage("/com/fentalix/media/my/steppedout.png");
					} 
					else if (contact.getStatus() == 6) 
					{
						image = Image.createImage("/com/fentalix/media/my/notondesk.png");
					} 
					else if (contact.getStatus() == 7) 
					{
						image = Image.createImage("/com/fentalix/media/my/notondesk.png");
					} 
					else 
					{
						image = Image.createImage("/com/fentalix/media/my/online.jpg");
					}
					break;

				// Statuses without their own case, such as 5, fall to the last branch and get
				// online.png, the same as status 0.
				case 3:
					if (contact.getStatus() == -1) 
					{
						image = Image.createImage("/com/fentalix/media/my/offline.png");
					} 
					else if (contact.getStatus() == 1) 
					{
						image = Image.createImage("/com/fentalix/media/my/brb.png");
					} 
					else if (contact.getStatus() == 2) 
					{
						image = Image.createImage("/com/fentalix/media/my/busy.png");
					} 
					else if (contact.getStatus() == 4) 
					{
						image = Image.createImage("/com/fentalix/media/my/notondesk.png");
					} 
					else if (contact.getStatus() == 6) 
					{
						image = Image.createImage("/com/fentalix/media/my/onphone.png");
					} 
					else if (contact.getStatus() == 9) 
					{
						image = Image.createImage("/com/fentalix/media/my/steppedout.png");
					} 
					else if (contact.getStatus() == 999) 
					{
						image = Image.createImage("/com/fentalix/media/my/notondesk.png");
					} 
					else if (contact.getStatus() == 0) 
					{
						image = Image.createImage("/com/fentalix/media/my/online.png");
					} 
					else 
					{
						image = Image.createImage("/com/fentalix/media/my/online.png");
					}
					break;
					
			}
		} 
		catch (Exception ex) 
		{
			System.out.println("[ERROR] Failed loading contact icon:" + ex.getMessage());
		}

		return image;
	}

	/**
	 * Static accessors that give other classes in the package this screen's midlet and navigator.
	 */
	static MobiYard getMidlet(BuddyListScreen screen)
	{
		return screen.midlet;
	}

	static Navigator getNavigator(BuddyListScreen screen)
	{
		return screen.navigator;
	}
	
}
