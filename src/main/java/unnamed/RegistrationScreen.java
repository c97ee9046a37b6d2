/*
 * Runs a sign-up form on a plain LCDUI Form. The constructor lays out text fields and popup
 * choices, starts a background country load, and registers itself for commands and item changes.
 * Submit walks a fixed chain of checks and stops at the first failure with a modal alert; if all
 * pass, it starts a RegistrationTask thread. submitRegistration turns the form into a query string
 * and posts it. It then either shows the server's message or rewrites the form into a confirmation
 * with a Login command. Static package accessors give the helper runnables the country, state and
 * mobile items and the items vector.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class RegistrationScreen implements CommandListener, ItemStateListener
{

	private MobiYard midlet;
	private Navigator navigator;
	private Form form;
	private TextField userNameField;
	private TextField passwordField;
	private TextField confirmPasswordField;
	private TextField firstNameField;
	private TextField lastNameField;
	private TextField emailField;
	private ChoiceGroup genderGroup;
	private ChoiceGroup dayGroup;
	private ChoiceGroup monthGroup;
	private ChoiceGroup yearGroup;
	private ChoiceGroup countryGroup;
	private ChoiceGroup stateGroup;
	private TextField cityField;
	private TextField mobileField;
	/**
	 * Set and read only through setItems and getItems; no method of this class touches it
	 * directly.
	 */
	private Vector items;
	private Command submitCommand;
	private Command exitCommand;

	public RegistrationScreen(MobiYard midlet, Navigator navigator)
	{
		new Vector();
		this.midlet = midlet;
		this.navigator = navigator;
		form = new Form("*~*~Registration Form~*~*");
		// Most text fields cap input at 12 characters. Combined with the checks in commandAction,
		// a user name or password ends up 4 to 12 characters and a mobile number 10 to 12.
		userNameField = new TextField("UserName*             ", "", 12, TextField.ANY);
		form.append(userNameField);
		passwordField = new TextField("Password*              ", "", 12, TextField.PASSWORD);
		form.append(passwordField);
		confirmPasswordField = new TextField("Password Repeat*", "", 12, TextField.PASSWORD);
		form.append(confirmPasswordField);
		firstNameField = new TextField("First Name*             ", "", 12, TextField.ANY);
		form.append(firstNameField);
		lastNameField = new TextField("Last Name*             ", "", 12, TextField.ANY);
		form.append(lastNameField);
		emailField = new TextField("Email ID", "", 100, TextField.ANY);
		form.append(emailField);
		genderGroup = new ChoiceGroup("Gender                   ", Choice.POPUP);
		genderGroup.append("Select", null);
		genderGroup.append("Male", null);
		genderGroup.append("Female", null);
		form.append(genderGroup);
		dayGroup = new ChoiceGroup("Date Of Birth          ", Choice.POPUP);
		dayGroup.append("Day", null);
		// Index 0 is the "Day" placeholder, so the selected index equals the day number, 1 to 31.
		for(int i = 1; i < 32; i++)
			dayGroup.append((new StringBuffer()).append(i).toString(), null);

		form.append(dayGroup);
		monthGroup = new ChoiceGroup("                                 ", Choice.POPUP);
		monthGroup.append("Month", null);
		// Likewise, month indexes 1 to 12 equal the month number.
		for(int i = 1; i < 13; i++)
			monthGroup.append((new StringBuffer()).append(i).toString(), null);

		form.append(monthGroup);
		yearGroup = new ChoiceGroup("                                 ", Choice.POPUP);
		yearGroup.append("Year", null);
		// Years run downward: index k holds year 1992 - k, so index 1 is 1991 and index 74 is
		// 1918. submitRegistration sends the index, not the year, so picking 1985 sends 7.
		for(int i = 1991; i >= 1918; i--)
			yearGroup.append((new StringBuffer()).append(i).toString(), null);

		form.append(yearGroup);
		countryGroup = new ChoiceGroup("Country                  ", Choice.POPUP);
		countryGroup.append("Select", null);
		// Countries are filled in on a CountryLoader thread. setBusy(false) runs as soon as the
		// thread starts, not when loading ends.
		this.navigator.setBusy(true);
		Runnable runnable = new CountryLoader(this);
		Thread thread = new Thread(runnable);
		thread.start();
		this.navigator.setBusy(false);
		form.setCommandListener(this);
		form.append(countryGroup);
		stateGroup = new ChoiceGroup("State                       ", Choice.POPUP);
		// Only the placeholder is added here; itemStateChanged starts StateFetchTask whenever the
		// country selection changes.
		stateGroup.append("Select", null);
		form.append(stateGroup);
		cityField = new TextField("City*                         ", "", 12, TextField.ANY);
		form.append(cityField);
		mobileField = new TextField("Mobile No*              ", "", 12, TextField.ANY);
		form.append(mobileField);
		submitCommand = new Command("Submit", Command.OK, 0);
		form.addCommand(submitCommand);
		exitCommand = new Command("Exit", Command.EXIT, 2);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		form.setItemStateListener(this);
	}

	public final Form getForm()
	{
		return form;
	}

	/**
	 * Labels are compared with ==, i.e. by string reference, which matches the literal labels the
	 * commands were created with. "Login" exists only after a successful submitRegistration swaps
	 * it in for Submit.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if(command.getLabel() == "Exit")
		{
			navigator.closeMenu();
			midlet.exit();
		} else
		if(command.getLabel() == "Login")
		{
			navigator.closeMenu();
			navigator.showScreen(midlet.showLoginScreen());
		} else
		if(command.getLabel() == "Submit")
		{
			// Checks run in a fixed order, and the first failure shows one alert and skips the
			// rest, so only the first error is reported. Alert.FOREVER keeps the alert up until
			// dismissed, after which the display returns to form.
			boolean flag = true;
			if(userNameField.getString().length() < 4)
			{
				Alert alert = new Alert("Input Error", "UserName must be atleast 4 Charactors long!!!", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert, form);
				flag = false;
			} else
			if(passwordField.getString().length() < 4)
			{
				Alert alert1 = new Alert("Input Error", "Password must be atleast 4 Charactors long!!!", null, AlertType.ERROR);
				alert1.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert1, form);
				flag = false;
			} else
			if(!passwordField.getString().equals(confirmPasswordField.getString()))
			{
				Alert alert2 = new Alert("Input Error", "Confirm Password does not match with your Password!!!", null, AlertType.ERROR);
				alert2.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert2, form);
				flag = false;
			} else
			if(firstNameField.getString().length() < 1)
			{
				Alert alert3 = new Alert("Input Error", "Please Enter your FirstName!!!", null, AlertType.ERROR);
				alert3.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert3, form);
				flag = false;
			} else
			if(lastNameField.getString().length() < 1)
			{
				Alert alert4 = new Alert("Input Error", "Please Enter your LastName!!!", null, AlertType.ERROR);
				alert4.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert4, form);
				flag = false;
			} else
			if(!validateEmail(emailField.getString()))
			{
				// validateEmail shows its own alert, so this branch only clears the flag.
				flag = false;
			} else
			if(genderGroup.getSelectedIndex() == 0)
			{
				Alert alert5 = new Alert("Input Error", "Please Select your Gender!!!", null, AlertType.ERROR);
				alert5.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert5, form);
				flag = false;
			} else
			if(dayGroup.getSelectedIndex() == 0)
			{
				Alert alert6 = new Alert("Input Error", "Please Select the Day of your Birthdate!!!", null, AlertType.ERROR);
				alert6.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert6, form);
				flag = false;
			} else
			if(monthGroup.getSelectedIndex() == 0)
			{
				Alert alert7 = new Alert("Input Error", "Please Select the Month of your Birthdate!!!", null, AlertType.ERROR);
				alert7.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert7, form);
				flag = false;
			} else
			if(yearGroup.getSelectedIndex() == 0)
			{
				Alert alert8 = new Alert("Input Error", "Please Select the Year of your Birthdate!!!", null, AlertType.ERROR);
				alert8.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert8, form);
				flag = false;
			} else
			if(countryGroup.getSelectedIndex() == 0)
			{
				Alert alert9 = new Alert("Input Error", "Please Select your Country!!!", null, AlertType.ERROR);
				alert9.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert9, form);
				flag = false;
			} else
			if(stateGroup.getSelectedIndex() == 0)
			{
				Alert alert10 = new Alert("Input Error", "Please Select your State (If not displayed in the menu then please select N/A)!!!", null, AlertType.ERROR);
				alert10.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert10, form);
				flag = false;
			} else
			if(cityField.getString().length() <= 0)
			{
				Alert alert11 = new Alert("Input Error", "Please Enter the name of your City!!!", null, AlertType.ERROR);
				alert11.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert11, form);
				flag = false;
			} else
			if(mobileField.getString().length() < 10)
			{
				Alert alert12 = new Alert("Input Error", "Please Enter a valid mobile no. without your country code!!!", null, AlertType.ERROR);
				alert12.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert12, form);
				flag = false;
			}
			if(flag)
			{
				// Busy is set and cleared around starting the thread only; it is not held while
				// RegistrationTask runs.
				navigator.setBusy(true);
				Runnable runnable = new RegistrationTask(this);
				Thread thread = new Thread(runnable);
				thread.start();
				navigator.setBusy(false);
			}
		}
	}

	/**
	 * Builds "?login=...&pwd=...&..." with free-text fields passed through LoginScreen.encodeParam
	 * and choice fields sent as raw selected indexes. Appends it to the signup address and posts
	 * an empty body. The reply length decides the outcome: 5 characters is success, a longer reply
	 * is shown as an error, and a shorter one shows nothing.
	 */
	public final void submitRegistration()
	{
		String s = "http://www.app-service.example/app/account/signup.php";
		String s1 = "";
		s1 = (new StringBuffer()).append(s1).append("?login=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(userNameField.getString())).toString();
		s1 = (new StringBuffer()).append(s1).append("&pwd=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(passwordField.getString())).toString();
		s1 = (new StringBuffer()).append(s1).append("&firstname=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(firstNameField.getString())).toString();
		s1 = (new StringBuffer()).append(s1).append("&lastname=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(lastNameField.getString())).toString();
		s1 = (new StringBuffer()).append(s1).append("&emailid=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(emailField.getString())).toString();
		// Any index other than 1 maps to Female. Validation has already excluded index 0, which
		// leaves index 2.
		String s2 = genderGroup.getSelectedIndex() != 1 ? "Female" : "Male";
		s1 = (new StringBuffer()).append(s1).append("&gender=").toString();
		s1 = (new StringBuffer()).append(s1).append(s2).toString();
		s1 = (new StringBuffer()).append(s1).append("&age_day=").toString();
		s1 = (new StringBuffer()).append(s1).append(dayGroup.getSelectedIndex()).toString();
		s1 = (new StringBuffer()).append(s1).append("&age_month=").toString();
		s1 = (new StringBuffer()).append(s1).append(monthGroup.getSelectedIndex()).toString();
		s1 = (new StringBuffer()).append(s1).append("&age_year=").toString();
		s1 = (new StringBuffer()).append(s1).append(yearGroup.getSelectedIndex()).toString();
		s1 = (new StringBuffer()).append(s1).append("&country=").toString();
		s1 = (new StringBuffer()).append(s1).append(countryGroup.getSelectedIndex()).toString();
		s1 = (new StringBuffer()).append(s1).append("&state=").toString();
		s1 = (new StringBuffer()).append(s1).append(stateGroup.getSelectedIndex()).toString();
		s1 = (new StringBuffer()).append(s1).append("&city=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(cityField.getString())).toString();
		s1 = (new StringBuffer()).append(s1).append("&mobile=").toString();
		s1 = (new StringBuffer()).append(s1).append(LoginScreen.encodeParam(mobileField.getString())).toString();
		s1 = (new StringBuffer()).append(s1).append("&Submit=Submit").toString();
		try
		{
			// The whole query rides on the URL; the posted body is the empty string.
			s = (new StringBuffer()).append("http://www.app-service.example/app/account/signup.php").append(s1).toString();
			String s3 = "";
			s3 = SyncMlHttp.postText(s, (new StringBuffer()).append(s3).append("").toString());
			System.out.println(s3);
			// A reply longer than 5 characters is treated as the server's error text and shown
			// with "!!" appended.
			if(s3.length() > 5)
			{
				Alert alert = new Alert("Input Error", (new StringBuffer()).append(s3).append("!!").toString(), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert, form);
			} else
			if(s3.length() == 5)
			{
				// The country index is read before the form is cleared. Submit is then replaced by
				// a Login command, which commandAction routes to the login screen.
				int i = countryGroup.getSelectedIndex();
				form.deleteAll();
				form.removeCommand(submitCommand);
				submitCommand = new Command("Login", Command.OK, 1);
				form.addCommand(submitCommand);
				form.setTitle("*~*~Congratulations~*~*");
				form.append("");
				form.append("Congratulations!!!");
				form.append("You have successfully registered on SampleHub.example");
				// Country index 1 gets a note that the code went to the mobile number. Any other
				// country sees the 5-character reply itself as the activation code.
				if(i == 1)
					form.append("Your Activation Code has been sent to your given Mobile No.");
				else
					form.append((new StringBuffer()).append("Your Activation code for your first login is : ").append(s3).toString());
				form.append("");
				form.append("Regards,");
				form.append("SampleHub Team :-)");
				form.append("");
			}
		}
		catch(Exception exception)
		{
			System.out.println(exception.getMessage());
		}
	}

	private boolean validateEmail(String s)
	{
		String s1 = "";
		String s2 = "";
		try
		{
			s1 = s.substring(0, s.indexOf("@"));
			s2 = s.substring(s.indexOf("@") + 1);
			if(s1.length() < 1 || s2.length() < 4 || s2.indexOf(".") < 1 || s2.substring(s2.indexOf(".") + 1).length() < 2)
			{
				showInvalidEmailAlert();
				return false;
			}
			return true;
		}
		catch(Exception exception)
		{
			showInvalidEmailAlert();
		}
		return false;
	}

	private void showInvalidEmailAlert()
	{
		Alert alert = new Alert("Input Error", "Please Enter a valid Email ID!!!", null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert, form);
	}

	/**
	 * Resets to the single placeholder before starting a new loader, so index 0 remains the
	 * "Select" entry the Submit check relies on.
	 */
	public final void reloadCountries()
	{
		countryGroup.deleteAll();
		countryGroup.append("Select", null);
		Runnable runnable = new CountryLoader(this);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Each country change starts a new StateFetchTask thread, so several quick changes start
	 * several threads.
	 */
	public final void itemStateChanged(Item item)
	{
		if(item == countryGroup)
		{
			Runnable runnable = new StateFetchTask(this);
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * These static package-level accessors let the helper runnables reach this screen's private
	 * members.
	 */
	static void setItems(RegistrationScreen screen, Vector items)
	{
		screen.items = items;
	}

	static Vector getItems(RegistrationScreen screen)
	{
		return screen.items;
	}

	static ChoiceGroup getCountryChoice(RegistrationScreen screen)
	{
		return screen.countryGroup;
	}

	static ChoiceGroup getStateChoice(RegistrationScreen screen)
	{
		return screen.stateGroup;
	}

	static TextField getMobileField(RegistrationScreen screen)
	{
		return screen.mobileField;
	}
}
