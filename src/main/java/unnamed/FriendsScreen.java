/*
 * Builds a friends list form by fetching the current user's friend records in the constructor and
 * adding one TextItem per record, then reacts when a friend is picked. Each friend item carries an
 * OK-type Command whose label is that friend's id. When a friend is picked, onCommand reads the
 * label and starts a MessageSenderThread with this screen and the id, while Back returns to the
 * screen given to the constructor. The static accessors let package code read the message, voice
 * flag, extension, audio bytes, navigator, midlet and form captured here.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class FriendsScreen implements CommandHandler {
    private MobiYard midlet = null;
    private Navigator navigator = null;
    private BaseForm screen = null;
    private Command backCommand = null;
    private Command friendCommand = null;
    private String message;
    private boolean voice;
    private String extension;
    private byte[] audioData;
    private BaseForm previousScreen = null;
    private Vector records = null;
    private Vector friendItems = null;
    private TextItem friendItem;

    /**
     * The request runs on the caller's thread, and setBusy(false) is reached only after the list
     * is built or the failure popup is shown.
     */
    public FriendsScreen(MobiYard midlet, Navigator navigator, String message, boolean voice, String extension, byte[] audioData, BaseForm previousScreen) {
        this.midlet = midlet;
        this.navigator = navigator;
        this.message = message;
        this.voice = voice;
        this.extension = extension;
        this.audioData = audioData;
        this.previousScreen = previousScreen;
        screen = new BaseForm();
        screen.setTitle("Friends List");
        backCommand = new Command("Back", 7, 1);
        screen.setCommand(backCommand);
        screen.setListener(this);
        records = new Vector();
        friendItems = new Vector();
        screen.addItem(new TextItem(" "));
        try {
            String url = new StringBuffer(String.valueOf(AppConfig.friendsListUrl)).append(this.midlet.getSettings().getUserId()).toString();
            String param = "";
            String response = SyncMlHttp.postText(url, param);
            // Wrapped because extractElements only finds records inside PARSE and then STATUS
            // elements.
            String text = "<PARSE><STATUS>" + response + "</STATUS></PARSE>";
            // Any failure while reading the reply leaves whatever items were added so far, with a
            // message shown; a failed request reads as an empty list.
            records = XmlUtil.extractElements(text, "record");
            for (int i = 0; i < records.size(); i++) {
                String part = records.elementAt(i).toString();
                // getTagContent already turns a missing tag into an empty string, so a record
                // without an id gets an empty label, and onCommand ignores taps on it.
                String id = "";
                String name = "";
                try {
                    id = XmlUtil.getTagContent(part, "id");
                    name = XmlUtil.getTagContent(part, "name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The friend's id travels as the command label
                friendCommand = new Command(id, 4, 1);
                friendItem = new TextItem(name);
                friendItem.setTextColor(0);
                friendItem.setAlign(2);
                friendItem.setCommand(friendCommand);
                friendItem.setListener(this);
                screen.addItem(friendItem);
                friendItems.addElement(friendItem);
            }
        } catch (Exception e) {
            screen.showPopupImage("Unable to load the friends list...!!!", null);
        }
        this.navigator.setBusy(false);
        screen.setListener(this);
    }

    public final BaseForm getScreen() {
        return screen;
    }

    /**
     * Back is matched by identity, and every other command is treated as a friend item's; for a
     * label of "42", a sender thread is started for recipient "42".
     */
    public final void onCommand(Command command, FormItem item) {
        if (command == backCommand) {
            navigator.showScreen(previousScreen);
            navigator.repaint();
        } else {
            String sendTo = command.getLabel();
            if (!sendTo.equals("")) {
                MessageSenderThread sender = new MessageSenderThread(this, sendTo);
                sender.start();
            }
        }
    }

    /**
     * Each accessor returns its field as stored; getAudioData hands out the same array that was
     * passed to the constructor.
     */
    static Navigator getNavigator(FriendsScreen friendsScreen) {
        return friendsScreen.navigator;
    }

    static MobiYard getMidlet(FriendsScreen friendsScreen) {
        return friendsScreen.midlet;
    }

    static boolean isVoice(FriendsScreen friendsScreen) {
        return friendsScreen.voice;
    }

    static String getExtension(FriendsScreen friendsScreen) {
        return friendsScreen.extension;
    }

    static String getMessage(FriendsScreen friendsScreen) {
        return friendsScreen.message;
    }

    static byte[] getAudioData(FriendsScreen friendsScreen) {
        return friendsScreen.audioData;
    }

    static BaseForm getMainScreen(FriendsScreen friendsScreen) {
        return friendsScreen.screen;
    }
}
