/*
 * Shows a fixed list of questions and answers as plain text items, with a single Back command. The
 * screen that was current when this object was created is the one Back returns to; when there was
 * none, Back opens the login screen.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * The FAQ: short help on the app's services, with Back to the screen it was opened from.
 */
public final class FaqScreen implements CommandHandler {
	/**
	 * The entries alternate question, answer, question, answer. The bold styling in build assumes
	 * each question sits at an even index, so entries must be added in pairs.
	 */
	private static final String[] FAQ = {
		"What can I do with MobiYard?",
		"Find friends or a life partner, send voice messages and SMS, read RSS feeds, download ringtones and wallpapers, and chat on your messenger accounts.",
		"How do I log in?",
		"Enter your username and password and choose LogMe In. The first time, also enter the activation code you got when signing up. Tick Remember Me to be logged in next time.",
		"How do I sign up?",
		"Choose Sign Up on the login screen and fill in the form. Forgot your password? Open Menu and choose Forgot Password.",
		"Matrimony and dating",
		"Search for a partner by gender, age and location, see the profiles found, and view or edit your own profile.",
		"Voice messages",
		"Record a voice message or write an SMS and send it to a friend. Your Inbox lists the messages you received.",
		"RSS feeds",
		"Read jokes, SMS, shayari and cricket news, page by page and by category.",
		"Ringtones and wallpapers",
		"Browse by category, use Next and Prev to page, and choose an item to download it.",
		"Messenger",
		"Add your MSN, Yahoo, GTalk or MobiYard account, log in and chat with your buddies."
	};

	private MobiYard midlet = null;
	private Navigator navigator = null;
	private BaseForm previous = null;
	private Command backCommand;

	public FaqScreen(MobiYard midlet, Navigator navigator) {
		this.midlet = midlet;
		this.navigator = navigator;
		// The screen that is current at construction time is taken as the Back target. This object
		// must therefore be created before its own form is shown.
		this.previous = navigator.getCurrent();
	}

	public final BaseForm build() {
		BaseForm form = new BaseForm();
		form.setTitle("FAQ");
		backCommand = new Command("Back", Command.BACK, 1);
		form.setCommand(backCommand);
		form.setListener(this);
		for (int i = 0; i < FAQ.length; i++) {
			TextItem item = new TextItem(FAQ[i]);
			item.setTextColor(0);
			// questions in bold, answers plain
			item.setFont(Font.getFont(Font.FACE_SYSTEM, i % 2 == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			form.addItem(item);
		}
		return form;
	}

	public final void onCommand(Command command, FormItem item) {
		// Back is the only command this screen handles; any other command is ignored.
		if (command == backCommand) {
			navigator.closeMenu();
			navigator.showScreen(previous != null ? previous : midlet.showLoginScreen());
		}
	}
}
