/*
 * Builds the voice message menu form and routes its commands. The form has a Create item and an
 * Inbox item, each followed by a caption, plus Messenger and Exit in the Menu popup. Create opens
 * the midlet's voice message screen, Home shows the hub, and Messenger and Exit hand over to the
 * midlet. Inbox is loaded on an InboxLoader thread, which reaches the navigator and midlet through
 * the static accessors.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Extends BaseForm yet builds and exposes a separate BaseForm for display.
 */
public final class VoiceMessageMenu extends BaseForm implements CommandHandler {
    private MobiYard midlet = null;
    private Navigator navigator = null;
    private BaseForm screen = null;
    private Command exitCommand;
    private Command homeCommand;
    private Command inboxCommand;
    private Command createCommand;
    private Command messengerCommand;

    /**
     * Unlike the other screens here, construction makes no network request and does not clear the
     * navigator's busy flag.
     */
    public VoiceMessageMenu(MobiYard midlet, Navigator navigator) {
        this.midlet = midlet;
        this.navigator = navigator;
        screen = new BaseForm();
        screen.setTitle("Voice Messages");
        // Home is EXIT-type (7) and sits on the form itself. The popup's Exit is also type 7, with
        // an empty label, and onCommand separates the two by identity.
        homeCommand = new Command("Home", 7, 1);
        screen.setCommand(homeCommand);
        screen.setListener(this);
        screen.addItem(new TextItem(" "));
        // Empty-label, OK-type command on the Create item; the caption below it has no command.
        createCommand = new Command("", 4, 1);
        TextItem item = new TextItem(StringResources.translate("Create Voice Message / SMS"));
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 0));
        item.setCommand(createCommand);
        item.setListener(this);
        screen.addItem(item);
        item = new TextItem(StringResources.translate("Send your voice to your relatives...!!!"));
        item.setTextColor(Navigator.secondaryTextColor);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 2, 8));
        screen.addItem(item);
        screen.addItem(new TextItem(" "));
        inboxCommand = new Command("", 4, 1);
        item = new TextItem(StringResources.translate("Inbox"));
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 0));
        item.setCommand(inboxCommand);
        item.setListener(this);
        screen.addItem(item);
        item = new TextItem(StringResources.translate("Recent Messages...!!!"));
        item.setTextColor(Navigator.secondaryTextColor);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 2, 8));
        screen.addItem(item);
        ScrollForm form = new ScrollForm();
        messengerCommand = new Command("", 4, 1);
        item = new TextItem("Messenger");
        item.setTextColor(0);
        item.setHighlighted(false);
        item.setCommand(messengerCommand);
        item.setListener(this);
        form.addItem(item);
        exitCommand = new Command("", 7, 1);
        item = new TextItem("Exit");
        item.setTextColor(0);
        item.setHighlighted(false);
        item.setCommand(exitCommand);
        item.setListener(this);
        form.addItem(item);
        // Type 2 is BACK in MIDP; this Menu command is passed along with the popup form holding
        // Messenger and Exit.
        Command cmd1 = new Command(StringResources.translate("Menu"), 2, 1);
        screen.setCommandButton(cmd1, form);
    }

    public final BaseForm getForm() {
        return screen;
    }

    /**
     * Every branch except Inbox closes the menu on the calling thread; for Inbox, InboxLoader
     * closes it on its own thread before showing the inbox.
     */
    public final void onCommand(Command command, FormItem item) {
        if (command == exitCommand) {
            navigator.closeMenu();
            midlet.exit();
        } else if (command == homeCommand) {
            navigator.closeMenu();
            navigator.showScreen(midlet.showHub(), 2);
        } else if (command == messengerCommand) {
            navigator.closeMenu();
            midlet.openMessenger();
        } else if (command == inboxCommand) {
            new Thread(new InboxLoader(this)).start();
        } else if (command == createCommand) {
            navigator.closeMenu();
            navigator.showScreen(midlet.showVoiceMessageScreen());
        }
    }

    /**
     * Static accessors used by InboxLoader.
     */
    static Navigator getNavigator(VoiceMessageMenu voiceMessageMenu) {
        return voiceMessageMenu.navigator;
    }

    static MobiYard getMidlet(VoiceMessageMenu voiceMessageMenu) {
        return voiceMessageMenu.midlet;
    }
}
