package unnamed;

import com.fentalix.midlet.MobiYard;

/**
 * Adds the contact chosen on AddContactScreen: looks up the missing one of its portal id and
 * username, records the friendship on the portal, then asks the chosen account's session to add
 * the buddy on the messenger server.
 */
final class AddContactTask implements Runnable {
	private final AddContactScreen owner;

	AddContactTask(AddContactScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		Navigator display = owner.display;
		MobiYard midlet = owner.manager;
		try {
			AccountInfo account = owner.selectedName == null ? null : midlet.findAccount(owner.selectedName);
			// Needs a logged-in account, since the buddy is added through its session. Nothing is
			// posted otherwise.
			if (account == null || account.getContactService() == null) {
				display.getCurrent().showPopupImage("Please select an account..!!", null);
				return;
			}
			display.setBusy(true);
			String id = owner.username;
			String name;
			// with no id given the user typed the username; otherwise the id is the profile's
			if (id.equals("")) {
				name = owner.usernameField.getText();
				id = XmlUtil.getTagContent(SyncMlHttp.postText(AppConfig.getIdUrl + name, ""), "id");
			} else {
				name = XmlUtil.getTagContent(SyncMlHttp.postText(AppConfig.getUsernameUrl + id, ""), "username");
			}
			// An empty id or username after the lookup is treated as an unknown user, and nothing
			// is sent.
			if (id.equals("") || name.equals("")) {
				display.setBusy(false);
				display.getCurrent().showPopupImage("No such user..!!", null);
				return;
			}
			// The portal friendship is posted first. If the messenger add then fails, the
			// friendship stays recorded.
			SyncMlHttp.postText(AppConfig.addFriendUrl + midlet.getSettings().getUserId() + "&friendid=" + id, "");
			// Bare usernames get the portal domain, so "user1" becomes "user1@" followed by
			// AppConfig.domain.
			if (name.indexOf('@') == -1) {
				name = name + "@" + AppConfig.domain;
			}
			ContactService session = account.getContactService();
			session.addBuddy(new Buddy(name, account.getUsername(), session));
			display.setBusy(false);
			display.showScreen(midlet.showBuddyList());
			display.getCurrent().showPopupImage("Contact added...!!", null);
		} catch (Exception e) {
			display.setBusy(false);
			display.getCurrent().showPopupImage("Contact not added..!!", null);
		}
	}
}
