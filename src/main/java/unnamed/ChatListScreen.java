/*
 * Builds a list of chat sessions. The constructor gathers every conference from the connected
 * accounts and shows one selectable row per conference on an inner form. It also adds a Menu
 * holding an "Account List" entry. Callers display the form that getScreen returns, and this
 * object acts as the listener. onCommand sends the buddy-list and account-list commands to midlet
 * screens. Any other command opens the conversation for whichever conference row has focus.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ChatListScreen extends BaseForm implements CommandHandler
{

	private MobiYard midlet;
	private Navigator navigator;
	private BaseForm mainPanel;
	private Vector accounts;
	private Vector conferences;
	private Command buddyListCommand;
	private Command accountListCommand;
	/**
	 * Rows built for the conferences, kept index-aligned with conferences: element i here belongs
	 * to element i there, and onCommand relies on that pairing.
	 */
	private Vector conferenceItems;

	public ChatListScreen(MobiYard midlet, Navigator navigator)
	{
		this.midlet = null;
		this.navigator = null;
		mainPanel = null;
		accounts = null;
		conferences = null;
		conferenceItems = null;
		this.midlet = midlet;
		this.navigator = navigator;
		mainPanel = new BaseForm();
		mainPanel.setTitle("Chat Session List");
		Image image = null;
		// Type 7 is Command.EXIT in MIDP. onCommand matches this command by identity, not by its
		// label.
		buddyListCommand = new Command("BuddyList", 7, 1);
		mainPanel.setCommand(buddyListCommand);
		accounts = new Vector();
		conferences = new Vector();
		conferenceItems = new Vector();
		new Vector();
		Object obj1 = null;
		ContactService contactservice = null;
		accounts = this.midlet.getAccounts();
		for(int i = 0; i < accounts.size(); i++)
		{
			AccountInfo account;
			// Disconnected accounts are skipped, so their conferences never get a row or an index.
			if(!(account = (AccountInfo)accounts.elementAt(i)).isConnected())
				continue;
			contactservice = account.getContactService();
			Vector vector = contactservice.getConferences();
			for(int j = 0; j < vector.size(); j++)
			{
				Conference conference = (Conference)vector.elementAt(j);
				conferences.addElement(conference);
			}

		}

		try
		{
			image = Image.createImage("/images/marker.png");
		}
		catch(Exception exception) { }
		for(int k = 0; k < conferences.size(); k++)
		{
			Conference c1 = (Conference)conferences.elementAt(k);
			Vector vector1 = c1.getMembers();
			// Precondition: each conference has at least one member, or elementAt(0) throws and
			// construction fails. The row reads " <conference>  :|: <first member>".
			Buddy buddy = (Buddy)vector1.elementAt(0);
			Command command6 = new Command("", 4, 1);
			TextItem textitem12;
			(textitem12 = new TextItem(image, (new StringBuffer()).append(" ").append(c1.getName()).append("  :|: ").append(buddy.getName()).toString())).setHighlighted(false);
			textitem12.setTextColor(0);
			textitem12.setAlign(2);
			textitem12.setFont(Font.getFont(0, 1, 0));
			textitem12.setCommand(command6);
			textitem12.setListener(this);
			mainPanel.addItem(textitem12);
			conferenceItems.addElement(textitem12);
		}

		ScrollForm scrollform = new ScrollForm();
		accountListCommand = new Command("", 4, 1);
		TextItem textitem16 = new TextItem("Account List");
		textitem16.setTextColor(0);
		textitem16.setCommand(accountListCommand);
		textitem16.setListener(this);
		scrollform.addItem(textitem16);
		Command command8 = new Command(StringResources.translate("Menu"), 2, 1);
		mainPanel.setCommandButton(command8, scrollform);
		mainPanel.setListener(this);
	}

	public final BaseForm getScreen()
	{
		return mainPanel;
	}

	/**
	 * Only the buddy-list and account-list commands are matched by identity. Every row command is
	 * an unstored blank OK command, so all of them reach the final branch.
	 */
	public final void onCommand(Command command, FormItem formitem)
	{
		if(command == buddyListCommand)
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showBuddyList(), 2);
		} else
		if(command == accountListCommand)
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showAccountList(), 2);
		} else
		{
			Conference conference = null;
			if(conferenceItems != null)
			{
				for(int i = 0; i < conferenceItems.size(); i++)
				{
					TextItem textitem;
					// The chosen row is found by focus rather than by command. Index i maps to
					// conferences element i because both vectors were filled in the same loop
					// order. If no row is focused, nothing opens.
					if((textitem = (TextItem)conferenceItems.elementAt(i)).isFocused())
					{
						conference = (Conference)conferences.elementAt(i);
						break;
					}
				}

			}
			if(conference != null)
				navigator.showScreen(midlet.showConversation(conference, ""), 2);
		}
	}
}
