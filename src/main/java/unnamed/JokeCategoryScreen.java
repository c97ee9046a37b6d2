/*
 * Builds a jokes form in the constructor. It posts to AppConfig.jokes2Url and adds each returned
 * item's title as bold, small TextItems, one per <br>-separated line, with a scaled logo on the
 * first line only and a blank item after each joke. It then adds an advert header, an in-list Next
 * item and a second Next inside the Menu popup form. onCommand maps Back to the midlet's joke
 * screen and either Next to a page bump plus a ConnectTask3 thread; any other command's label goes
 * to midlet.requestPlatform.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class JokeCategoryScreen implements CommandHandler {
    private MobiYard midlet = null;
    private Navigator navigator = null;
    private BaseForm screen = null;
    private Command backCommand;
    private Command nextCommand;
    private Command loadMoreCommand;
    private Vector items;

    public JokeCategoryScreen(MobiYard midlet, Navigator navigator) {
        this.midlet = midlet;
        this.navigator = navigator;
        screen = new BaseForm();
        screen.setTitle("Incredible Jokes For You");
        backCommand = new Command("Back", 7, 1);
        screen.setCommand(backCommand);
        screen.setListener(this);
        TextItem textItem = null;
        screen.addItem(new TextItem(" "));
        try {
            // A missing logo resource throws into the catch below, and then no jokes are listed at
            // all.
            Image jokeIcon = Image.createImage("/images/logo.png");
            jokeIcon = ImageScaler.scale(jokeIcon, 18, 17);
            // The request carries the category id and the feed type taken from
            // AppConfig.feedType.
            String url = new StringBuffer(String.valueOf(AppConfig.jokes2Url)).append("?jid=").append(AppConfig.jokeCategoryId).append("&pg_type=").append(AppConfig.feedType).toString();
            String data = "";
            data = SyncMlHttp.postText(url, data);
            // Wrapped because extractElements searches inside PARSE, then STATUS, before it looks
            // for item elements.
            String xml = "<PARSE><STATUS>" + data + "</STATUS></PARSE>";
            items = XmlUtil.extractElements(xml, "item");
            for (int i = 0; i < items.size(); i++) {
                String value = items.elementAt(i).toString();
                String title = XmlUtil.getTagContent(value, "title");
                // At most one line for each 4-character <br>, and a last one.
                String[] lines = new String[title.length() / 4 + 1];
                int c = 0;
                // A title may hold several lines separated by <br>; only the first line gets the icon
                if (title.indexOf("<br>") >= 0) {
                    // The last line may come without its trailing <br>: close it like the others.
                    if (!title.endsWith("<br>")) {
                        title += "<br>";
                    }
                    // Example: "A<br>B" becomes "A<br>B<br>". The first pass adds "A" with the
                    // icon and leaves "B<br>"; the second adds "B" and leaves an empty string,
                    // which ends the loop.
                    while (title.length() > 0) {
                        int idx = title.indexOf("<br>");
                        lines[c] = title.substring(0, idx);
                        if (c == 0) {
                            textItem = new TextItem(jokeIcon, lines[c]);
                        } else {
                            textItem = new TextItem(lines[c]);
                        }
                        textItem.setTextColor(0);
                        textItem.setAlign(2);
                        // Font.getFont(0, 1, 8) is the system face, bold style, small size.
                        textItem.setFont(Font.getFont(0, 1, 8));
                        screen.addItem(textItem);
                        title = title.substring(title.indexOf("<br>") + 4);
                        c++;
                    }
                } else {
                    textItem = new TextItem(jokeIcon, title);
                    textItem.setTextColor(0);
                    textItem.setAlign(2);
                    textItem.setFont(Font.getFont(0, 1, 8));
                    screen.addItem(textItem);
                }
                screen.addItem(new TextItem(" "));
            }
        } catch (Exception e) {
            this.navigator.getCurrent().showPopupImage("Check Internet Settings...!!", null);
        }
        // The header is optional: any failure getting or setting the advert text is ignored, and
        // the form is built without it.
        try {
            ScrollingText header = new ScrollingText(this.midlet.getAdvertText(0));
            screen.setHeader(header);
        } catch (Exception e) {
        }
        textItem = new TextItem("Next");
        textItem.setHighlighted(false);
        // Both Next commands are OK-type with empty labels, so onCommand tells them from other
        // commands only by identity.
        loadMoreCommand = new Command("", 4, 0);
        textItem.setCommand(loadMoreCommand);
        textItem.setAlign(1);
        textItem.setListener(this);
        screen.addItem(textItem);
        screen.addItem(new TextItem(" "));
        ScrollForm form = new ScrollForm();
        textItem = new TextItem("Next");
        textItem.setHighlighted(false);
        nextCommand = new Command("", 4, 0);
        textItem.setCommand(nextCommand);
        textItem.setListener(this);
        form.addItem(textItem);
        // Command type 2 is BACK in MIDP; setCommandButton receives this Menu command together
        // with the popup form holding the second Next.
        Command cmd1 = new Command(StringResources.translate("Menu"), 2, 1);
        screen.setCommandButton(cmd1, form);
        this.navigator.setBusy(false);
    }

    public final BaseForm getScreen() {
        return screen;
    }

    public final void onCommand(Command command, FormItem item) {
        if (command == backCommand) {
            navigator.showScreen(midlet.showJokeScreen(), 1);
            navigator.repaint();
        } else if (command == nextCommand || command == loadMoreCommand) {
            // Moving to another page bumps AppConfig.jokePage before the loader thread runs.
            AppConfig.jokePage++;
            new Thread(new ConnectTask3(this)).start();
        } else {
            // Any command other than the three created here lands in this branch, and its label is
            // passed to midlet.requestPlatform unchanged.
            String cmdText = command.getLabel();
            midlet.requestPlatform(cmdText);
        }
    }

    /**
     * Static accessors for the navigator and midlet of a given instance.
     */
    static Navigator getNavigator(JokeCategoryScreen jokesMain) {
        return jokesMain.navigator;
    }

    static MobiYard getMidlet(JokeCategoryScreen jokesMain) {
        return jokesMain.midlet;
    }
}
