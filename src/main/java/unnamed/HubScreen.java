/*
 * Builds the home hub: a greeting with the user name, titled entries for the main features, an
 * optional advert block, and a Menu offering Settings, FAQ and Exit. Each selectable row carries
 * its own Command stored in a field, and this object listens to all of them. onCommand compares
 * the incoming command by identity against those fields. It then asks the midlet for the matching
 * screen, which the navigator shows. Minimize and exit act on the display and the midlet directly.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

public final class HubScreen extends BaseForm implements CommandHandler
{

	private MobiYard midlet;
	private Navigator navigator;
	private BaseForm mainPanel;
	private Command minimizeCommand;
	private Command exitCommand;
	private Command messengerCommand;
	private Command voiceCommand;
	private Command matrimonialCommand;
	private Command datingCommand;
	private Command rssCommand;
	private Command ringtonesCommand;
	private Command wallpapersCommand;
	private Command settingsCommand;
	/**
	 * Built from the first advert's link, which travels as the command label and is read back in
	 * onCommand. Stays null if the advert lookup throws before it is built.
	 */
	private Command dynamicCommand;
	private Command faqCommand;

	public HubScreen(MobiYard midlet, Navigator navigator)
	{
		this.midlet = midlet;
		this.navigator = navigator;
		mainPanel = new BaseForm();
		mainPanel.setTitle(StringResources.translate("SampleHub"));
		// Static flag shared through Navigator. It is set to true on every construction of the
		// hub.
		Navigator.mainMenuActive = true;
		this.navigator.closeMenu();
		// Type 7 is Command.EXIT in MIDP. The command is matched by identity in onCommand, so its
		// label is only what the button shows.
		minimizeCommand = new Command("Minimize", 7, 1);
		mainPanel.setCommand(minimizeCommand);
		mainPanel.setListener(this);
		// Blank text items serve as vertical spacers between entries.
		TextItem textitem = new TextItem(" ");
		mainPanel.addItem(textitem);
		TextItem textitem1 = new TextItem(StringResources.translate((new StringBuffer()).append("Hi ").append(this.midlet.getSettings().getUsername()).append("...!!!").toString()));
		textitem1.setTextColor(Navigator.greetingColor);
		// Font.getFont(0, 2, 0) is the system face, italic style, medium size.
		textitem1.setFont(Font.getFont(0, 2, 0));
		mainPanel.addItem(textitem1);
		TextItem textitem2 = new TextItem(" ");
		mainPanel.addItem(textitem2);
		messengerCommand = new Command("", 4, 1);
		TextItem textitem3 = new TextItem(StringResources.translate("SampleHub Messenger"));
		textitem3.setTextColor(0);
		textitem3.setAlign(2);
		// Each entry is a pair: a bold, medium title row with its own command and listener, then a
		// small italic hint row (Font.getFont(0, 2, 8)) with no command. Only the title row reacts
		// to selection.
		textitem3.setFont(Font.getFont(0, 1, 0));
		textitem3.setCommand(messengerCommand);
		textitem3.setListener(this);
		mainPanel.addItem(textitem3);
		TextItem textitem4 = new TextItem(StringResources.translate("Chat with your friends on Yahoo,Msn,GTalk...!!!"));
		textitem4.setTextColor(Navigator.hintColor);
		textitem4.setAlign(2);
		textitem4.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem4);
		TextItem textitem5 = new TextItem(" ");
		mainPanel.addItem(textitem5);
		voiceCommand = new Command("", 4, 1);
		TextItem textitem6 = new TextItem(StringResources.translate("Send Voice Messages / SMS"));
		textitem6.setTextColor(0);
		textitem6.setAlign(2);
		textitem6.setFont(Font.getFont(0, 1, 0));
		textitem6.setCommand(voiceCommand);
		textitem6.setListener(this);
		mainPanel.addItem(textitem6);
		TextItem textitem7 = new TextItem(StringResources.translate("Check your voice messages...!!!"));
		textitem7.setTextColor(Navigator.hintColor);
		textitem7.setAlign(2);
		textitem7.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem7);
		TextItem textitem8 = new TextItem(" ");
		mainPanel.addItem(textitem8);
		matrimonialCommand = new Command("", 4, 1);
		TextItem textitem9 = new TextItem(StringResources.translate("SampleHub Matrimonial"));
		textitem9.setTextColor(0);
		textitem9.setAlign(2);
		textitem9.setFont(Font.getFont(0, 1, 0));
		textitem9.setCommand(matrimonialCommand);
		textitem9.setListener(this);
		mainPanel.addItem(textitem9);
		TextItem textitem10 = new TextItem(StringResources.translate("Who will be the lucky one...!!!"));
		textitem10.setTextColor(Navigator.hintColor);
		textitem10.setAlign(2);
		textitem10.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem10);
		TextItem textitem11 = new TextItem(" ");
		mainPanel.addItem(textitem11);
		datingCommand = new Command("", 4, 1);
		TextItem textitem12 = new TextItem(StringResources.translate("SampleHub Dating"));
		textitem12.setTextColor(0);
		textitem12.setAlign(2);
		textitem12.setFont(Font.getFont(0, 1, 0));
		textitem12.setCommand(datingCommand);
		textitem12.setListener(this);
		mainPanel.addItem(textitem12);
		TextItem textitem13 = new TextItem(StringResources.translate("Find your date today...!!!"));
		textitem13.setTextColor(Navigator.hintColor);
		textitem13.setAlign(2);
		textitem13.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem13);
		TextItem textitem14 = new TextItem(" ");
		mainPanel.addItem(textitem14);
		rssCommand = new Command("", 4, 1);
		TextItem textitem15 = new TextItem(StringResources.translate("RSS Feeds"));
		textitem15.setTextColor(0);
		textitem15.setAlign(2);
		textitem15.setFont(Font.getFont(0, 1, 0));
		textitem15.setCommand(rssCommand);
		textitem15.setListener(this);
		mainPanel.addItem(textitem15);
		TextItem textitem16 = new TextItem(StringResources.translate("Get latest news,jokes...!!!"));
		textitem16.setTextColor(Navigator.hintColor);
		textitem16.setAlign(2);
		textitem16.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem16);
		TextItem textitem17 = new TextItem(" ");
		mainPanel.addItem(textitem17);
		ringtonesCommand = new Command("", 4, 1);
		TextItem textitem18 = new TextItem(StringResources.translate("Download Ringtones"));
		textitem18.setTextColor(0);
		textitem18.setAlign(2);
		textitem18.setFont(Font.getFont(0, 1, 0));
		textitem18.setCommand(ringtonesCommand);
		textitem18.setListener(this);
		mainPanel.addItem(textitem18);
		TextItem textitem19 = new TextItem(StringResources.translate("Get latest ringtones...!!!"));
		textitem19.setTextColor(Navigator.hintColor);
		textitem19.setAlign(2);
		textitem19.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem19);
		TextItem textitem20 = new TextItem(" ");
		mainPanel.addItem(textitem20);
		wallpapersCommand = new Command("", 4, 1);
		TextItem textitem21 = new TextItem(StringResources.translate("Download Wallpapers"));
		textitem21.setTextColor(0);
		textitem21.setAlign(2);
		textitem21.setFont(Font.getFont(0, 1, 0));
		textitem21.setCommand(wallpapersCommand);
		textitem21.setListener(this);
		mainPanel.addItem(textitem21);
		TextItem textitem22 = new TextItem(StringResources.translate("Get Beautiful Walls...!!!"));
		textitem22.setTextColor(Navigator.hintColor);
		textitem22.setAlign(2);
		textitem22.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem22);
		TextItem textitem23 = new TextItem(" ");
		mainPanel.addItem(textitem23);
		// The same settingsCommand is attached to the Settings entry in the menu below, so both
		// rows reach the same branch of onCommand.
		settingsCommand = new Command("", 4, 1);
		TextItem textitem24 = new TextItem(StringResources.translate("SampleHub Settings"));
		textitem24.setTextColor(0);
		textitem24.setAlign(2);
		textitem24.setFont(Font.getFont(0, 1, 0));
		textitem24.setCommand(settingsCommand);
		textitem24.setListener(this);
		mainPanel.addItem(textitem24);
		TextItem textitem25 = new TextItem(StringResources.translate("Change your look today...!!!"));
		textitem25.setTextColor(Navigator.hintColor);
		textitem25.setAlign(2);
		textitem25.setFont(Font.getFont(0, 2, 8));
		mainPanel.addItem(textitem25);
		// If advert 0 cannot be fetched, the rest of this block is skipped and items already added
		// stay on the form. For example, a failure in getAdvertLink leaves the scrolling text and
		// spacer but no clickable advert row, and dynamicCommand stays null.
		try
		{
			ScrollingText scrollingtext = new ScrollingText(this.midlet.getAdvertText(0));
			mainPanel.addItem(scrollingtext);
			TextItem textitem26 = new TextItem(" ");
			mainPanel.addItem(textitem26);
			dynamicCommand = new Command(this.midlet.getAdvertLink(0), 7, 1);
			TextItem textitem27 = new TextItem(this.midlet.getAdvertText(0));
			textitem27.setCommand(dynamicCommand);
			textitem27.setAlign(0);
			textitem27.setListener(this);
			mainPanel.addItem(textitem27);
		}
		catch(Exception exception) { }
		// Content of the Menu button: Settings, FAQ and Exit rows, all dispatched through this
		// class's onCommand.
		ScrollForm scrollform = new ScrollForm();
		TextItem textitem28 = new TextItem("Settings");
		textitem28.setTextColor(0);
		textitem28.setHighlighted(false);
		textitem28.setCommand(settingsCommand);
		textitem28.setListener(this);
		scrollform.addItem(textitem28);
		faqCommand = new Command("FAQ", 4, 1);
		TextItem textitem29 = new TextItem("FAQ");
		textitem29.setHighlighted(false);
		textitem29.setCommand(faqCommand);
		textitem29.setListener(this);
		scrollform.addItem(textitem29);
		// A blank EXIT-type command; the row text "Exit" provides the visible label.
		exitCommand = new Command("", 7, 1);
		TextItem textitem30 = new TextItem("Exit");
		textitem30.setTextColor(0);
		textitem30.setHighlighted(false);
		textitem30.setCommand(exitCommand);
		textitem30.setListener(this);
		scrollform.addItem(textitem30);
		// Type 2 is Command.BACK in MIDP; the button is bound to the scroll form built above.
		Command command = new Command(StringResources.translate("Menu"), 2, 1);
		mainPanel.setCommandButton(command, scrollform);
	}

	public final BaseForm getScreen()
	{
		return mainPanel;
	}

	/**
	 * Commands are compared by reference against the stored fields, so only the exact objects
	 * created in the constructor match. An unmatched command does nothing.
	 */
	public final void onCommand(Command command, FormItem formitem)
	{
		if(command == exitCommand)
		{
			navigator.closeMenu();
			midlet.exit();
		} else
		if(command == minimizeCommand)
			Display.getDisplay(midlet).setCurrent(null);
		else
		if(command == settingsCommand)
		{
			// Settings, exit and FAQ can be reached from the menu, so they close it before
			// switching. The hub-row branches switch screens directly.
			navigator.closeMenu();
			navigator.showScreen(midlet.showSettingsScreen(), 1);
		} else
		if(command == messengerCommand)
			midlet.openMessenger();
		else
		if(command == matrimonialCommand)
			navigator.showScreen(midlet.showMatrimonyMenu());
		else
		if(command == datingCommand)
			navigator.showScreen(midlet.showDatingMenu());
		else
		if(command == voiceCommand)
			navigator.showScreen(midlet.showVoiceMessageMenu());
		else
		if(command == rssCommand)
			navigator.showScreen(midlet.showFeedsMenu());
		else
		if(command == ringtonesCommand)
			navigator.showScreen(midlet.showRingtoneBrowser());
		else
		if(command == wallpapersCommand)
			navigator.showScreen(midlet.showWallpaperScreen());
		else
		if(command == dynamicCommand)
			midlet.requestPlatform(dynamicCommand.getLabel());
		else
		// faq
		if(command == faqCommand){
			navigator.closeMenu();
            navigator.showScreen(midlet.showFaq());
        }
	}
}
