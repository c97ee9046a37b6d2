/*
 * Builds the RSS feeds screen and reacts to its commands. The constructor fills one BaseForm with
 * four feed entries, each a bold title item with its own command and an italic note below it,
 * separated by blank items. Messenger and Exit go on a separate ScrollForm that is attached to a
 * Menu button. Every item reports to onCommand, which tells commands apart by reference. Home,
 * Messenger and Exit go through the navigator and app, and each feed item starts a loader runnable
 * on a new thread, passing this panel. The static accessors let package code holding the panel
 * reach its private navigator and app.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public final class FeedsMenu extends BaseForm implements CommandHandler {
	private MobiYard app = null;
	private Navigator navigator = null;
	private BaseForm menu = null;
	private Command exitCommand;
	private Command homeCommand;
	private Command cricketCommand;
	private Command jokesCommand;
	private Command smsCommand;
	private Command shayariCommand;
	private Command messengerCommand;

	public FeedsMenu(MobiYard app, Navigator n) {
		this.app = app;
		this.navigator = n;
		this.menu = new BaseForm();
		this.menu.setTitle("RSS Feeds");
		// In MIDP, command type 7 is EXIT, 4 is OK and 2 is BACK; the priority of 1 is the same
		// for all of them.
		this.homeCommand = new Command("Home", 7, 1);
		this.menu.setCommand(this.homeCommand);
		this.menu.setListener(this);
		this.menu.addItem(new TextItem(" "));
		// The empty label is never shown; the command only acts as a token that onCommand compares
		// by reference, so each item needs its own Command instance.
		this.cricketCommand = new Command("", 4, 1);
		TextItem nextItem = new TextItem(StringResources.translate("Cricket News"));
		nextItem.setHighlighted(false);
		nextItem.setTextColor(0);
		nextItem.setAlign(2);
		// Font constants: face 0 is SYSTEM, style 1 is BOLD and size 0 is MEDIUM. The notes below
		// use style 2, ITALIC, and size 8, SMALL.
		nextItem.setFont(Font.getFont(0, 1, 0));
		nextItem.setCommand(this.cricketCommand);
		nextItem.setListener(this);
		this.menu.addItem(nextItem);
		TextItem note = new TextItem(StringResources.translate("Latest Cricket Scores...!!!"));
		note.setTextColor(Navigator.accentColor);
		note.setAlign(2);
		note.setFont(Font.getFont(0, 2, 8));
		this.menu.addItem(note);
		this.menu.addItem(new TextItem(" "));
		this.jokesCommand = new Command("", 4, 1);
		TextItem jokes = new TextItem(StringResources.translate("Jokes"));
		jokes.setHighlighted(false);
		jokes.setTextColor(0);
		jokes.setAlign(2);
		jokes.setFont(Font.getFont(0, 1, 0));
		jokes.setCommand(this.jokesCommand);
		jokes.setListener(this);
		this.menu.addItem(jokes);
		TextItem jokesNote = new TextItem(StringResources.translate("Get Fresh Jokes...!!!"));
		jokesNote.setTextColor(Navigator.accentColor);
		jokesNote.setAlign(2);
		jokesNote.setFont(Font.getFont(0, 2, 8));
		this.menu.addItem(jokesNote);
		this.menu.addItem(new TextItem(" "));
		this.smsCommand = new Command("", 4, 1);
		TextItem sms = new TextItem(StringResources.translate("Kool SMS"));
		sms.setHighlighted(false);
		sms.setTextColor(0);
		sms.setAlign(2);
		sms.setFont(Font.getFont(0, 1, 0));
		sms.setCommand(this.smsCommand);
		sms.setListener(this);
		this.menu.addItem(sms);
		TextItem smsNote = new TextItem(StringResources.translate("SMS Yard...!!!"));
		smsNote.setTextColor(Navigator.accentColor);
		smsNote.setAlign(2);
		smsNote.setFont(Font.getFont(0, 2, 8));
		this.menu.addItem(smsNote);
		this.menu.addItem(new TextItem(" "));
		this.shayariCommand = new Command("", 4, 1);
		TextItem shayari = new TextItem(StringResources.translate("Sher-O-Shayari"));
		shayari.setHighlighted(false);
		shayari.setTextColor(0);
		shayari.setAlign(2);
		shayari.setFont(Font.getFont(0, 1, 0));
		shayari.setCommand(this.shayariCommand);
		shayari.setListener(this);
		this.menu.addItem(shayari);
		TextItem shayariNote = new TextItem(StringResources.translate("Ustaadon ki Shayaris...!!!"));
		shayariNote.setTextColor(Navigator.accentColor);
		shayariNote.setAlign(2);
		shayariNote.setFont(Font.getFont(0, 2, 8));
		this.menu.addItem(shayariNote);
		ScrollForm form = new ScrollForm();
		this.messengerCommand = new Command("", 4, 1);
		TextItem messenger = new TextItem("Messenger");
		messenger.setTextColor(0);
		messenger.setHighlighted(false);
		messenger.setCommand(this.messengerCommand);
		messenger.setListener(this);
		form.addItem(messenger);
		this.exitCommand = new Command("", 7, 1);
		TextItem exit = new TextItem("Exit");
		exit.setTextColor(0);
		exit.setHighlighted(false);
		exit.setCommand(this.exitCommand);
		exit.setListener(this);
		form.addItem(exit);
		Command menuCommand = new Command(StringResources.translate("Menu"), 2, 1);
		this.menu.setCommandButton(menuCommand, form);
	}

	public final BaseForm getForm() {
		return this.menu;
	}

	public final void onCommand(Command c, FormItem source) {
		FeedsMenu thisPanel = this;
		Navigator navigator = null;

		navigator = thisPanel.navigator;

		// The command is matched by identity against the stored fields, and a command that matches
		// none of them does nothing.
		if (c == thisPanel.exitCommand) {
			// The menu is closed before the app exits or another screen is shown, so the popup
			// does not stay open over what follows.
			navigator.closeMenu();
			thisPanel.app.exit();
		} else if (c == this.homeCommand) {
			navigator.closeMenu();
			navigator.showScreen(thisPanel.app.showHub(), 2);
		} else if (c == this.messengerCommand) {
			navigator.closeMenu();
			thisPanel.app.openMessenger();
		} else if (c == this.cricketCommand) {
			// The cricket entry starts a JokeLoader. Every feed loader runs on its own new thread,
			// so this handler returns at once; tapping the same entry twice starts two threads.
			Thread t = new Thread(new JokeLoader(thisPanel));
			t.start();
		} else {
			if (c == this.jokesCommand) {
				Thread t = new Thread(new AllJokesLoader(thisPanel));
				t.start();
			} else {
				if (c == this.smsCommand) {
					Thread t = new Thread(new SmsLoader(thisPanel));
					t.start();
					// This early return has the same effect as falling through, because no later
					// branch can match.
					return;
				}
				if (c == this.shayariCommand) {
					Thread t = new Thread(new ShayariLoader(thisPanel));
					t.start();
				}
			}
		}
	}

	/**
	 * Gives package code that holds a FeedsMenu, for example a runnable given this panel, read
	 * access to the private navigator.
	 */
	static Navigator getNavigator(FeedsMenu menu) {
		return menu.navigator;
	}

	static MobiYard getApp(FeedsMenu menu) {
		return menu.app;
	}
}
