/*
 * Builds a form with one row per account from the midlet and maps the user's choice on a row back
 * to that account. The build method must run before onCommand, because it fills the accounts and
 * rows that onCommand reads. Both vectors have the same order, so a row's index in rows is its
 * account's index in accounts.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * The messenger's account list: one row per stored account; choosing one queues it for the
 * ConnectionManager to log in (or opens the buddy list when it is already connected), Add opens
 * the account form and Home returns to the hub.
 */
public final class AccountListScreen implements CommandHandler {
	private MobiYard midlet = null;
	private Navigator navigator = null;
	private BaseForm form = null;
	private Vector accounts = null;
	/**
	 * Row items in the same order as accounts. A row's position here is the index used in
	 * onCommand to find its account.
	 */
	private Vector rows = new Vector();
	private Command addCommand;
	private Command homeCommand;

	public AccountListScreen(MobiYard midlet, Navigator navigator) {
		this.midlet = midlet;
		this.navigator = navigator;
	}

	public final BaseForm build() {
		form = new BaseForm();
		form.setTitle("Accounts");
		addCommand = new Command("Add", Command.BACK, 1);
		form.setCommand(addCommand);
		homeCommand = new Command("Home", Command.EXIT, 1);
		form.setCommand(homeCommand);
		form.setListener(this);
		try {
			form.setHeader(new ScrollingText(midlet.getAdvertText(0)));
		} catch (Exception e) {
			// no advert text yet
		}
		form.addItem(new TextItem(" "));
		accounts = midlet.getAccounts();
		if (accounts.size() == 0) {
			form.addItem(new TextItem("No accounts yet. Choose Add to set one up."));
		}
		for (int i = 0; i < accounts.size(); i++) {
			AccountInfo account = (AccountInfo) accounts.elementAt(i);
			TextItem row = new TextItem(account.getUsername() + " (" + protocolName(account)
					+ (account.isConnected() ? ", online)" : ")"));
			row.setTextColor(0);
			row.setAlign(2);
			row.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// Each row gets its own unnamed command, so choosing a row reaches onCommand with that
			// row as the item.
			row.setCommand(new Command("", Command.SCREEN, 1));
			row.setListener(this);
			form.addItem(row);
			rows.addElement(row);
		}
		return form;
	}

	private static String protocolName(AccountInfo account) {
		switch (account.getProtocol()) {
			case 2:
				return "MSN";
			case 3:
				return "Yahoo";
			default:
				// Protocol 0 and any unknown code end here. The host decides the label:
				// "talk.google.com" gives GTalk, while a null or any other host gives MobiYard.
				return "talk.google.com".equals(account.getHost()) ? "GTalk" : "MobiYard";
		}
	}

	public final void onCommand(Command command, FormItem item) {
		// The menu is closed first on every command, including ones that do nothing.
		navigator.closeMenu();
		if (command == addCommand) {
			navigator.showScreen(midlet.showAccountForm());
		} else if (command == homeCommand) {
			navigator.showScreen(midlet.showHub());
		} else if (rows.indexOf(item) != -1) {
			AccountInfo account = (AccountInfo) accounts.elementAt(rows.indexOf(item));
			if (account.isConnected()) {
				navigator.showScreen(midlet.showBuddyList());
			} else if (!midlet.getPendingAccounts().contains(account)) {
				navigator.setBusy(true);
				form.showTooltip("Connecting " + account.getUsername() + "...");
				midlet.addPendingAccount(account);
			}
		}
	}
}
