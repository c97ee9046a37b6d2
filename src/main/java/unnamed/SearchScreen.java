/*
 * Builds a search form with a gender radio group, an age radio group, a boxed location field and a
 * Search item in the Menu popup, and starts a SearchRecordsTask thread when Search is chosen. The
 * choices are captured as events arrive. onCommand stores a group's selected value whenever that
 * group fires, and copies the location text only on Search, so a group that was never touched
 * leaves its value null. The static accessors let package code read the choices and set or read
 * the results Vector.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public final class SearchScreen implements CommandHandler {
    private MobiYard midlet = null;
    private Navigator navigator = null;
    private BaseForm screen = null;
    private Command backCommand;
    private Command searchCommand;
    private Command genderCommand;
    private Command ageCommand;
    private TextItem locationField;
    private RadioGroup cg1;
    private RadioGroup cg2 = null;
    private String gender;
    private String age;
    private String location;
    private Vector results = null;

    public SearchScreen(MobiYard midlet, Navigator navigator) {
        this.midlet = midlet;
        this.navigator = navigator;
        screen = new BaseForm();
        screen.setTitle("Search");
        // Nothing here catches a failure while building the advert header, so such a failure ends
        // the constructor.
        ScrollingText header = new ScrollingText(this.midlet.getAdvertText(0));
        screen.setHeader(header);
        results = new Vector();
        backCommand = new Command("Back", 7, 1);
        screen.setCommand(backCommand);
        screen.setListener(this);
        TextItem textItem = new TextItem(StringResources.translate("Looking For "));
        textItem.setHighlighted(false);
        textItem.setTextColor(0);
        textItem.setAlign(2);
        // Font.getFont(0, 1, 0) is the system face, bold, medium size; the options below use
        // italic, small.
        textItem.setFont(Font.getFont(0, 1, 0));
        textItem.setListener(this);
        screen.addItem(textItem);
        cg1 = new RadioGroup();
        cg1.setUncheckedImage(ImageLoader.load("box"));
        cg1.setCheckedImage(ImageLoader.load("checkedbox"));
        // Dating mode changes only the visible labels; the stored values are "Male" and "Female"
        // either way.
        String groom = "Groom";
        if (this.midlet.getSettings().isDatingMode()) {
            groom = "Male";
        }
        // The second argument is what getValue returns in onCommand, so it becomes the stored
        // gender.
        RadioOption radio1 = new RadioOption(groom, "Male", false);
        radio1.setColor(Navigator.secondaryTextColor);
        radio1.setFont(Font.getFont(0, 2, 8));
        String bride = "Bride";
        if (this.midlet.getSettings().isDatingMode()) {
            bride = "Female";
        }
        RadioOption radio2 = new RadioOption(bride, "Female", false);
        radio2.setColor(Navigator.secondaryTextColor);
        radio2.setFont(Font.getFont(0, 2, 8));
        cg1.addOption(radio1);
        cg1.addOption(radio2);
        // Both group commands are OK-type with empty labels. onCommand tells them apart by
        // identity and receives the group itself as the item.
        genderCommand = new Command("", 4, 1);
        cg1.setCommand(genderCommand);
        cg1.setListener(this);
        screen.addItem(cg1);
        textItem = new TextItem(StringResources.translate("Age "));
        textItem.setHighlighted(false);
        textItem.setTextColor(0);
        textItem.setAlign(2);
        textItem.setFont(Font.getFont(0, 1, 0));
        textItem.setListener(this);
        screen.addItem(textItem);
        cg2 = new RadioGroup();
        cg2.setUncheckedImage(ImageLoader.load("box"));
        cg2.setCheckedImage(ImageLoader.load("checkedbox"));
        // Age options store "first", "second" or "third" as their values, not the ranges shown.
        radio1 = new RadioOption("18-24", "first", false);
        radio1.setColor(Navigator.secondaryTextColor);
        radio1.setFont(Font.getFont(0, 2, 8));
        radio2 = new RadioOption("25-30", "second", false);
        radio2.setColor(Navigator.secondaryTextColor);
        radio2.setFont(Font.getFont(0, 2, 8));
        RadioOption radio3 = new RadioOption("above", "third", false);
        radio3.setColor(Navigator.secondaryTextColor);
        radio3.setFont(Font.getFont(0, 2, 8));
        cg2.addOption(radio1);
        cg2.addOption(radio2);
        cg2.addOption(radio3);
        ageCommand = new Command("", 4, 1);
        cg2.setCommand(ageCommand);
        cg2.setListener(this);
        screen.addItem(cg2);
        textItem = new TextItem(StringResources.translate("Location "));
        textItem.setHighlighted(false);
        textItem.setTextColor(0);
        textItem.setAlign(2);
        textItem.setFont(Font.getFont(0, 1, 0));
        textItem.setListener(this);
        screen.addItem(textItem);
        locationField = new TextItem();
        locationField.setBoxed(true);
        locationField.setY(this.navigator.getWidth() - 10);
        // The field is given a fixed width 10 less than the navigator's width.
        locationField.setFixedWidth(new Integer(this.navigator.getWidth() - 10));
        locationField.setAlign(0);
        locationField.setInputMode(0);
        screen.addItem(locationField);
        screen.addItem(new TextItem(" "));
        // The same advert text also appears as a body item near the end of the form.
        textItem = new TextItem(this.midlet.getAdvertText(0));
        textItem.setAlign(0);
        screen.addItem(textItem);
        ScrollForm form = new ScrollForm();
        // Search exists only in the Menu popup, not in the form body.
        searchCommand = new Command("", 4, 1);
        textItem = new TextItem("Search");
        textItem.setCommand(searchCommand);
        textItem.setListener(this);
        form.addItem(textItem);
        Command cmd1 = new Command(StringResources.translate("Menu"), 2, 1);
        screen.setCommandButton(cmd1, form);
        screen.setListener(this);
        this.navigator.setBusy(false);
    }

    public final BaseForm getScreen() {
        return screen;
    }

    /**
     * item is the FormItem that fired. For the group commands it is cast to RadioGroup and the
     * first selected option is read, so an empty selection vector throws from elementAt.
     */
    public final void onCommand(Command command, FormItem item) {
        if (command == genderCommand) {
            RadioGroup group = (RadioGroup) item;
            RadioOption hInfo = (RadioOption) group.getSelected().elementAt(0);
            gender = (String) hInfo.getValue();
        } else if (command == ageCommand) {
            RadioGroup group = (RadioGroup) item;
            RadioOption hInfo = (RadioOption) group.getSelected().elementAt(0);
            age = (String) hInfo.getValue();
        } else if (command == backCommand) {
            navigator.closeMenu();
            if (midlet.getSettings().isDatingMode()) {
                navigator.showScreen(midlet.showDatingMenu(), 1);
            } else {
                navigator.showScreen(midlet.showMatrimonyMenu(), 1);
            }
        } else if (command == searchCommand) {
            navigator.closeMenu();
            // The text is read now, before the thread starts; gender and age keep whatever the
            // groups last reported.
            location = locationField.getText();
            new Thread(new SearchRecordsTask(this)).start();
        }
    }

    static Navigator getNavigator(SearchScreen searchScreen) {
        return searchScreen.navigator;
    }

    static MobiYard getMidlet(SearchScreen searchScreen) {
        return searchScreen.midlet;
    }

    static String getGender(SearchScreen searchScreen) {
        return searchScreen.gender;
    }

    static String getAge(SearchScreen searchScreen) {
        return searchScreen.age;
    }

    static String getLocation(SearchScreen searchScreen) {
        return searchScreen.location;
    }

    /**
     * Replaces the Vector created in the constructor rather than adding to it.
     */
    static void setResults(SearchScreen searchScreen, Vector vector) {
        searchScreen.results = vector;
    }

    static Vector getResults(SearchScreen searchScreen) {
        return searchScreen.results;
    }
}
