/*
 * Builds a profile page for one user id. The constructor posts to the profile URL, pulls each
 * field out of the reply by tag name, and stores every field and a photo in the app's shared
 * settings object. It then lays out one text item per field, read back from those settings. The
 * photo comes from the photo host first, then from the base URL, and otherwise is a bundled
 * preview image. All loading runs in the constructor on the caller's thread; the Menu offers Add
 * or Edit plus Search, and onCommand routes those and Back.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.io.ByteArrayInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseForm, but fills a separate BaseForm instance, which callers get through getForm.
 */
public final class DatingProfileScreen extends BaseForm implements CommandHandler {
    MobiYard app = null;
    Navigator display = null;
    private BaseForm form = null;
    private Image photo = null;
    private Command backCommand;
    private Command addCommand;
    /**
     * Id of the profile shown; compared with the user id held in settings to choose between Add
     * and Edit.
     */
    String userId = "";
    /**
     * Raw reply text; each field is pulled from it by tag name through XmlUtil.getTagContent.
     */
    private String profileData;
    private Command editCommand;
    private Command searchCommand;

    public DatingProfileScreen(MobiYard app, Navigator display, String userId) {
        this.app = app;
        this.display = display;
        this.form = new BaseForm();
        this.form.setTitle("Profile");
        this.userId = userId;
        this.backCommand = new Command("Back", 7, 1);
        this.form.setCommand(this.backCommand);
        this.form.setListener(this);

        try {
            // An empty body is posted to the profile URL with the user id appended, so the id is
            // the only request data.
            this.profileData = SyncMlHttp.postText(AppConfig.datingProfileUrl + userId, "");
            // postText answers "" when the request fails
            if (this.profileData.length() == 0) {
                // The popup does not stop the constructor; parsing goes on over the empty text and
                // the form is still built.
                this.form.showPopupImage("Profile could not be loaded..!!", ImageLoader.load("stop"));
            }
            // Each field is written into the shared settings object, and the items below read it
            // back from there. Viewing a profile therefore replaces the field values the settings
            // held before.
            this.app.getSettings().setFirstName(XmlUtil.getTagContent(this.profileData, "Firstname"));
            this.app.getSettings().setLastName(XmlUtil.getTagContent(this.profileData, "Lastname"));
            this.app.getSettings().setBodyType(XmlUtil.getTagContent(this.profileData, "bodytype"));
            this.app.getSettings().setHeight(XmlUtil.getTagContent(this.profileData, "height"));
            this.app.getSettings().setEyes(XmlUtil.getTagContent(this.profileData, "Eyes"));
            this.app.getSettings().setHair(XmlUtil.getTagContent(this.profileData, "Hair"));
            this.app.getSettings().setEthnicity(XmlUtil.getTagContent(this.profileData, "Ethnicity"));
            this.app.getSettings().setSmoking(XmlUtil.getTagContent(this.profileData, "Smoking"));
            this.app.getSettings().setDrinking(XmlUtil.getTagContent(this.profileData, "Drinking"));
            this.app.getSettings().setLivingSituation(XmlUtil.getTagContent(this.profileData, "Livingsituation"));
            this.app.getSettings().setSocialSetting(XmlUtil.getTagContent(this.profileData, "Socialsetting"));
            this.app.getSettings().setTvShow(XmlUtil.getTagContent(this.profileData, "Tvshow"));
            this.app.getSettings().setLanguages(XmlUtil.getTagContent(this.profileData, "Languages"));
            this.app.getSettings().setMaritalStatus(XmlUtil.getTagContent(this.profileData, "Maritalstatus"));
            this.app.getSettings().setKids(XmlUtil.getTagContent(this.profileData, "Kids"));
            this.app.getSettings().setWantKids(XmlUtil.getTagContent(this.profileData, "Wantkids"));
            this.app.getSettings().setEducation(XmlUtil.getTagContent(this.profileData, "Edu"));
            this.app.getSettings().setEmployment(XmlUtil.getTagContent(this.profileData, "Employ"));
            this.app.getSettings().setOccupation(XmlUtil.getTagContent(this.profileData, "Occupation"));
            this.app.getSettings().setIncome(XmlUtil.getTagContent(this.profileData, "Income"));
            this.app.getSettings().setReligion(XmlUtil.getTagContent(this.profileData, "Religion"));
            this.app.getSettings().setPolitical(XmlUtil.getTagContent(this.profileData, "Political"));
            this.app.getSettings().setSenseOfHumor(XmlUtil.getTagContent(this.profileData, "Senseofhumor"));
            this.app.getSettings().setAstro(XmlUtil.getTagContent(this.profileData, "Astro"));
            this.app.getSettings().setAboutMe(XmlUtil.getTagContent(this.profileData, "Aboutme"));
            this.app.getSettings().setInterests(XmlUtil.getTagContent(this.profileData, "Interests"));
            // path is the photo's relative path, which is later appended to both the photo host
            // URL and the base URL.
            this.app.getSettings().setPhotoPath(XmlUtil.getTagContent(this.profileData, "path"));
            this.app.getSettings().setAge(XmlUtil.getTagContent(this.profileData, "age"));
            // A non-empty path tries two sources in turn; an empty path goes straight to the
            // preview image.
            if (!this.app.getSettings().getPhotoPath().equalsIgnoreCase("")) {
                HttpConnection connection = null;
                byte[] imageData = null;

                try {
                    // A download failure is only printed; imageData stays null and the base-URL
                    // route is tried instead.
                    imageData = ImageLoader.download("http://www.photohost.example/pictures/" + this.app.getSettings().getPhotoPath(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (imageData != null) {
                        // Image.createImage throws on bytes it cannot decode. The outer catch then
                        // prints the error and the settings keep their earlier photo.
                        this.photo = Image.createImage(new ByteArrayInputStream(imageData));
                        this.app.getSettings().setPhoto(this.photo);
                    } else {
                        // fall back to loading the photo directly from the base url
                        java.io.InputStream in = null;
                        try {
                            // The stream and connection are assigned inside one expression, so the
                            // finally block can close whichever of them was opened before a
                            // failure.
                            this.photo = Image.createImage(in =
                                    ( connection = (HttpConnection) Connector.open(AppConfig.baseUrl + this.app.getSettings().getPhotoPath())).openDataInputStream());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try { if (in != null) in.close(); if (connection != null) connection.close(); } catch (Exception e) {}
                        }

                        // photo is still null when the base-URL load failed, so the preview image
                        // is stored instead.
                        if (this.photo == null) {
                            this.app.getSettings().setPhoto(ImageLoader.load("preview"));
                        } else {
                            this.app.getSettings().setPhoto(this.photo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.app.getSettings().setPhoto(ImageLoader.load("preview"));
            }

            // Runs only when the request, parsing and photo handling raised no exception that
            // reached the outer catch.
            this.form.onEnter();
            this.display.refresh();
        } catch (Exception e) {
            e.printStackTrace();
            this.form.showPopupImage("Profile could not be loaded..!!", ImageLoader.load("stop"));
        }

        // Busy state is cleared on both the success and the failure path, because this runs after
        // the try.
        display.setBusy(false);
        System.out.println(this.app.getSettings().getFirstName() + " " + this.app.getSettings().getLastName());
        // The header item shows the stored photo scaled to 50 by 50 next to the first and last
        // name.
        TextItem item = new TextItem(ImageScaler.scale(this.app.getSettings().getPhoto(), 50, 50), this.app.getSettings().getFirstName() + " " + this.app.getSettings().getLastName());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        // Font.getFont(0, 1, 8) is the MIDP system face, bold style, small size; every item on
        // this page uses it.
        item.setFont(Font.getFont(0, 1, 8));
        item.setImageHAlign(2);
        this.form.addItem(item);
        // Each field below follows the same pattern: a label, the value read from settings, no
        // highlight, text color 0, align 2 and the shared font.
        item = new TextItem("Body Type : " + this.app.getSettings().getBodyType());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Height : " + this.app.getSettings().getHeight());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Weight : " + this.app.getSettings().getWeight());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Eyes : " + this.app.getSettings().getEyes());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Hair : " + this.app.getSettings().getHair());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Ethnicity : " + this.app.getSettings().getEthnicity());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Smoking : " + this.app.getSettings().getSmoking());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Drinking : " + this.app.getSettings().getDrinking());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Livingsituation : " + this.app.getSettings().getLivingSituation());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Socialsetting : " + this.app.getSettings().getSocialSetting());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Tvshow : " + this.app.getSettings().getTvShow());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Languages : " + this.app.getSettings().getLanguages());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Maritalstatus : " + this.app.getSettings().getMaritalStatus());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Kids : " + this.app.getSettings().getKids());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Wantkids : " + this.app.getSettings().getWantKids());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Education : " + this.app.getSettings().getEducation());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Employ : " + this.app.getSettings().getEmployment());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Occupation : " + this.app.getSettings().getOccupation());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Income : " + this.app.getSettings().getIncome());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Religion : " + this.app.getSettings().getReligion());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Political : " + this.app.getSettings().getPolitical());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Sense Of Humor : " + this.app.getSettings().getSenseOfHumor());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Astro : " + this.app.getSettings().getAstro());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("Interests : " + this.app.getSettings().getInterests());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        item = new TextItem("About Me : " + this.app.getSettings().getAboutMe());
        item.setHighlighted(false);
        item.setTextColor(0);
        item.setAlign(2);
        item.setFont(Font.getFont(0, 1, 8));
        this.form.addItem(item);
        // The menu is a ScrollForm opened by the Menu softkey. Each entry carries an OK-type
        // command with an empty label, matched by identity in onCommand.
        ScrollForm menu = new ScrollForm();
        // another user's profile can be added, the own profile can be edited
        if (!userId.equalsIgnoreCase(this.app.getSettings().getUserId())) {
            // Only one of addCommand and editCommand is created, so the other stays null and its
            // branch in onCommand never matches a real command.
            this.addCommand = new Command("", 4, 1);
            (item = new TextItem("Add")).setCommand(this.addCommand);
            item.setListener(this);
            menu.addItem(item);
        } else {
            this.editCommand = new Command("", 4, 1);
            (item = new TextItem("Edit")).setCommand(this.editCommand);
            item.setListener(this);
            menu.addItem(item);
        }

        // Search is offered for both one's own profile and someone else's.
        this.searchCommand = new Command("", 4, 1);
        (item = new TextItem("Search")).setCommand(this.searchCommand);
        item.setListener(this);
        menu.addItem(item);
        Command menuCommand = new Command(StringResources.translate("Menu"), 2, 1);
        this.form.setCommandButton(menuCommand, menu);
        this.form.setListener(this);
    }

    /**
     * Returns the form the constructor filled, not this object itself.
     */
    public final BaseForm getForm() {
        return this.form;
    }

    /**
     * Dispatches by object identity against the commands made in the constructor. Add runs
     * RedirectTask on a new thread, so the handler returns at once.
     */
    public final void onCommand(Command command, FormItem source) {
        if (command == this.searchCommand) {
            this.display.closeMenu();
            this.display.showScreen(this.app.showSearchScreen());
        } else if (command == this.addCommand) {
            (new Thread(new RedirectTask(this))).start();
        } else if (command == this.editCommand) {
            this.display.closeMenu();
            // Opens the edit-profile address through requestPlatform, with the stored username and
            // password added as query parameters, each passed through LoginScreen.encodeParam.
            this.app.requestPlatform(AppConfig.editProfileUrl + "username=" + LoginScreen.encodeParam(this.app.getSettings().getUsername()) + "&password=" + LoginScreen.encodeParam(this.app.getSettings().getPassword()));
        } else if (command == this.backCommand) {
            this.display.closeMenu();
            // Back closes the menu and returns to the hub screen.
            this.display.showScreen(this.app.showHub(), 1);
        }

    }
}
