/*
 * Builds a list screen from a news feed fetched over HTTP while the constructor runs. Each item
 * element becomes an entry showing a scaled icon and the item's title, and the link is stored as
 * the label of that entry's own command. onCommand sends any non-Back command's label to the
 * midlet's requestPlatform, and Back returns to the feeds menu. An exception from loading the
 * image, fetching or parsing shows an alert and stops adding entries, and the busy indicator is
 * cleared in both cases.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CricketNewsScreen implements CommandHandler {
    private MobiYard midlet = null;
    private Navigator display = null;
    private BaseForm form = null;
    private Command backCommand;
    private Command linkCommand;
   
    private Vector items;
    
    public CricketNewsScreen(MobiYard midlet,
            Navigator display) {
        this.midlet = midlet;
        this.display = display;
        form = new BaseForm();
        form.setTitle("Friends List");
        
       
        backCommand = new Command("Back", Command.EXIT, 1);
        form.setCommand(backCommand);
        form.setListener(this);

        form.addItem(new TextItem(" "));
        try {
        	// Scaled once to 25 by 25 and shared by every entry; if the image cannot be loaded,
        	// the catch runs before any entry is added.
        	Image facebookImg = ImageScaler.scale(Image
                    .createImage("/images/cricknews.jpg"), 25, 25);
        	
        String result = SyncMlHttp.postText(AppConfig.cricketNewsUrl,
                "");
        System.out.println(result);
        // The response is wrapped in enclosing tags so that it parses as one document before the
        // item elements are pulled out.
        items = XmlUtil
                .extractElements(
            "<PARSE><STATUS>" + result + "</STATUS></PARSE>",
                    "item");

        String itemXml = null;
        String title=null;
        String link=null;

        for (int i = 0; i < items.size(); i++) {
            itemXml = items.elementAt(i).toString();
            title = XmlUtil.getTagContent(
                    itemXml, "title");
            link = XmlUtil.getTagContent(
                    itemXml, "link");
            // the command label carries the link to open
            linkCommand = new Command(link, Command.OK, 1);
            TextItem facebookItem = new TextItem(facebookImg, title
                          );
                  facebookItem.setTextColor(0x000000);
                  facebookItem.setAlign(2);
                  facebookItem
                          .setFont(Font.getFont(Font.FACE_SYSTEM,
                                  Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                  facebookItem.setCommand(linkCommand);
                  facebookItem.setListener(this);
                  form.addItem(facebookItem);
                  form.addItem(new TextItem(" "));
        }
        }catch (Exception e) {
            
        	display.getCurrent().showPopupImage("Check Internet Settings...!!",
                    null);

        }
    
        // Reached after both success and the catch, so the busy state is always turned off.
        this.display.setBusy(false);

    } // Constructor

    /**
     * Return form.
     */
    public final BaseForm getForm() {
        return form;
    } // getForm

    /**
     * Action method executes after action is selected.
     * 
     * @param command
     *            Command
     * @param item
     *            Item
     */
    public final void onCommand(Command command,
            FormItem item) {
        if (command == backCommand) {
            display.showScreen(midlet.showFeedsMenu(),
                    1);
            display.repaint();
        } else {
        	// Any command other than Back is an entry command, and its label is the link taken
        	// from the feed item.
        	midlet.requestPlatform(command.getLabel());
        }
    } // onCommand
} // CricketNewsScreen
