/*
 * Builds a settings form with an orientation radio group and three checkbox rows for the vibrate,
 * backlight and voice alerts. Each row's image mirrors the matching static AppConfig flag. The
 * class is itself a BaseForm, but the form it fills and returns from getListForm is the separate
 * listForm. onCommand handles every item: Home returns to the hub, a checkbox row flips its flag
 * and swaps its image, and the radio group's command sets the navigator orientation from the
 * chosen option's value.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends BaseForm implements CommandHandler 
{
	
	private MobiYard midlet = null;
	private Navigator navigator = null; 
	private BaseForm listForm = null;
	private Command homeCommand;
	private TextItem vibrateItem;
	private TextItem backLightItem;
	private TextItem voiceItem;
	/**
	 * Scratch image reused while building the three rows; each row keeps the image it was given.
	 */
	private Image checkImage=null;
	/**
	 * Fired by the radio group, which arrives as the source in onCommand.
	 */
	private javax.microedition.lcdui.Command okCommand2;
	private javax.microedition.lcdui.Command vibrateCommand;
	private javax.microedition.lcdui.Command backLightCommand;
	private javax.microedition.lcdui.Command voiceCommand;
	
	public SettingsScreen(MobiYard midlet,Navigator navigator)
	{
		this.midlet = midlet;
		this.navigator = navigator;
		this.listForm = new BaseForm();
		listForm.setTitle(StringResources.translate("MobiYard"));
		final RadioGroup rightMode=new RadioGroup();
        rightMode.setUncheckedImage(ImageLoader.load("box"));
        rightMode.setCheckedImage(ImageLoader.load("checkedbox"));
		// The values N, L and R are what onCommand reads back to choose the orientation.
		final RadioOption rightOpt1 = new RadioOption(StringResources.translate("Normal mode"), "N", false);
        final RadioOption rightOpt2 = new RadioOption(StringResources.translate("Left-handed Landscape"), "L", false);
        final RadioOption rightOpt3 = new RadioOption(StringResources.translate("Right-handed Landscape"), "R", false);
        // Orientation 0 preselects Normal and 1 preselects Left-handed; any other value preselects
        // Right-handed, so exactly one option starts selected.
        int rightModePref = this.navigator.getOrientation();
        switch (rightModePref) 
        {
            case 0: 
                {
                    rightOpt1.setSelected(true);
                    break;

           }
            case 1:
                {
                    rightOpt2.setSelected(true);
                    break;
                }
                
            default:
            		{
                    rightOpt3.setSelected(true);
                    break;
	            	}
        }
        rightMode.addOption(rightOpt1);
        rightMode.addOption(rightOpt2);
        rightMode.addOption(rightOpt3);
        okCommand2=new javax.microedition.lcdui.Command("",javax.microedition.lcdui.Command.OK,1);
        rightMode.setCommand(okCommand2);
        rightMode.setListener(this);
        listForm.addItem(rightMode);
        // Each row's starting image follows its AppConfig flag as it stands when the screen is
        // built.
        if(AppConfig.vibrateAlert)
        {
        	checkImage=ImageLoader.load("checkedbox");
        }
        else
        {
        	checkImage=ImageLoader.load("box");
        }
        vibrateCommand=new javax.microedition.lcdui.Command("",javax.microedition.lcdui.Command.OK,1);
        vibrateItem=new TextItem(checkImage,"Vibrate Alert");
        vibrateItem.setTextColor(0x00000000);
        vibrateItem.setAlign(2);
        vibrateItem.setCommand(vibrateCommand);
        vibrateItem.setListener(this);
        listForm.addItem(vibrateItem);
        if(AppConfig.backlightAlert)
        {
        	checkImage=ImageLoader.load("checkedbox");
        }
        else
        {
        	checkImage=ImageLoader.load("box");
        }
        backLightCommand=new javax.microedition.lcdui.Command("",javax.microedition.lcdui.Command.OK,1);
        backLightItem=new TextItem(checkImage,"BackLight Alert");
        backLightItem.setTextColor(0x00000000);
        backLightItem.setAlign(2);
        backLightItem.setCommand(backLightCommand);
        backLightItem.setListener(this);
        listForm.addItem(backLightItem);
        if(AppConfig.voiceAlert)
        {
        	checkImage=ImageLoader.load("checkedbox");
        }
        else
        {
        	checkImage=ImageLoader.load("box");
        }
        voiceCommand=new javax.microedition.lcdui.Command("",javax.microedition.lcdui.Command.OK,1);
        voiceItem=new TextItem(checkImage,"Voice Alert");
        voiceItem.setTextColor(0x00000000);
        voiceItem.setAlign(2);
        voiceItem.setCommand(voiceCommand);
        voiceItem.setListener(this);
        listForm.addItem(voiceItem);
        
		homeCommand = new javax.microedition.lcdui.Command("Home",Command.EXIT,1);
		listForm.setCommand(homeCommand);
		listForm.setListener(this);
	}
	
	public BaseForm getListForm()
	{
		return listForm;
	}
	
	public void onCommand(javax.microedition.lcdui.Command c,FormItem source)
	{
		if (c == homeCommand)
		{
			navigator.showScreen(midlet.showHub(),2);
		}
		else if(c == vibrateCommand)
		{
			// The flag is a static in AppConfig, so the new value holds for the whole app rather
			// than just this screen. The image is swapped along with it, keeping the row and the
			// flag in step.
			if(!AppConfig.vibrateAlert)
			{
				AppConfig.vibrateAlert=true;
				vibrateItem.setImage(ImageLoader.load("checkedbox"));
				
			}
			else
			{
				AppConfig.vibrateAlert=false;
				vibrateItem.setImage(ImageLoader.load("box"));
				
			}
			vibrateItem.onEnter();
		}
		else if(c == backLightCommand)
		{
			if(!AppConfig.backlightAlert)
			{
				AppConfig.backlightAlert=true;
				backLightItem.setImage(ImageLoader.load("checkedbox"));
				
			}
			else
			{
				AppConfig.backlightAlert=false;
				backLightItem.setImage(ImageLoader.load("box"));
				
			}
			backLightItem.onEnter();
		}
		else if(c == voiceCommand)
		{
			if(!AppConfig.voiceAlert)
			{
				AppConfig.voiceAlert=true;
				voiceItem.setImage(ImageLoader.load("checkedbox"));
				
			}
			else
			{
				AppConfig.voiceAlert=false;
				voiceItem.setImage(ImageLoader.load("box"));
				
			}
			voiceItem.onEnter();
		}
		else if(c==okCommand2)
		{
			// Only the group's own command reaches this branch, so source is the RadioGroup.
			RadioGroup cg = (RadioGroup) source;
			final Vector options = cg.getSelected();
			RadioOption chosen;
			
			// The group is single choice, so the selected option is the only element.
			chosen = (RadioOption) options.elementAt(0);
			String mode = (String) chosen.getValue();
			
			// The mapping mirrors the constructor: choosing R stores 2, which the constructor's
			// default case reads back as Right-handed.
			if (mode.equals("N")) 
			{
				navigator.setOrientation(0);
			}
			else if (mode.equals("L"))
			{
            navigator.setOrientation(1);
			}
			else 
			{
	        navigator.setOrientation(2);  // default
			}
    	}
	}
	
}
