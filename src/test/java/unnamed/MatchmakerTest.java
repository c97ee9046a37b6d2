/*
 * Drives the Matchmaker (matrimony) and dating screens as alice with simulated key presses,
 * checking profile text, picture colours, search results and the Add command. A single login
 * reaches the hub for the whole class. Before each test the messenger accounts are emptied and the
 * hub is shown again, so every test starts from the hub with no accounts. The helpers chain
 * together: open reaches a menu item, search picks the gender and location and chooses the first
 * menu item, results waits for the result list, and bob opens the first result. Tests that swap an
 * AppConfig URL put it back in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fentalix.midlet.MobiYard;

/** Matchmaker and dating: own profile, search, results and a result's profile, as alice. */
public class MatchmakerTest {
	/**
	 * Hub and menu item indices are handed to Phone.fire. MEN and WOMEN set how many extra DOWN
	 * presses search makes before FIRE.
	 */
	private static final int MATRIMONIAL = 9, DATING = 12, MY_PROFILE = 1, SEARCH = 4, MEN = 0, WOMEN = 1;
	private static final int FACE = 0xe6be96; // the colour of a face in the stand-in's photos
	private static Navigator navigator;
	private static MobiYard midlet;

	/**
	 * The portal server must be running before the phone starts, because firing item 10 sends the
	 * login for the alice and secret typed into fields 1 and 3.
	 */
	@BeforeClass
	public static void logIn() {
		Phone.server(80, "portal_server.py", new String[0]);
		navigator = Phone.start();
		midlet = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
		BaseForm form = navigator.getCurrent();
		Phone.type(form, 1, "alice");
		Phone.type(form, 3, "secret");
		Phone.fire(form, 10);
		Phone.waitForTitle("SampleHub");
	}

	/**
	 * Emptying the accounts matters because account() adds accounts to the midlet, and the Add
	 * tests depend on exactly the accounts they create.
	 */
	@Before
	public void showHub() {
		midlet.getAccounts().removeAllElements();
		navigator.showScreen(midlet.showHub());
	}

	/** From the hub, opens the Matchmaker or dating menu and fires its item. */
	private static BaseForm open(int hubItem, int menuItem, String title) {
		Phone.fire(Phone.waitForTitle("SampleHub"), hubItem);
		// The menu title depends on the hub item: DATING waits for MyLyfe, and any other item
		// waits for Matchmaker.
		Phone.fire(Phone.waitForTitle(hubItem == DATING ? "MyLyfe" : "Matchmaker"), menuItem);
		return Phone.waitForTitle(title);
	}

	/** Opens the Menu soft key's menu and chooses its first item. */
	private static void menu() {
		Phone.press(Phone.LEFT_SOFT);
		// The menu form sits in the current form's leftButton field. Item 0 differs by screen: it
		// is the search on Search, Edit on an own profile, Add on a result's profile, and a return
		// to Search on the results.
		Phone.fire((BaseForm) Phone.field(navigator.getCurrent(), "leftButton"), 0);
	}

	/** On the Search screen, chooses the gender option and a location and searches. */
	private static void search(BaseForm search, int gender, String location) {
		// The loop runs gender+1 times, so MEN gives one DOWN and WOMEN gives two before FIRE
		// chooses the option. Field 5 takes the location.
		for (int i = 0; i <= gender; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.type(search, 5, location);
		menu();
	}

	private static BaseForm results(BaseForm search, int gender, String location) {
		search(search, gender, location);
		return Phone.waitForTitle("Search Results");
	}

	/** Bob's profile from a search for men in Delhi in the mode of the hub item. */
	private static BaseForm bob(int hubItem) {
		Phone.fire(results(open(hubItem, SEARCH, "Search"), MEN, "Delhi"), 0);
		return Phone.waitForTitle("Profile");
	}

	private static int pixel(Object image) {
		int[] rgb = new int[1];
		((Image) image).getRGB(rgb, 0, 1, 25, 20, 1, 1);
		// The alpha byte is masked off so the value can be compared with the 24-bit FACE. For
		// example, 0xffe6be96 & 0xffffff gives 0xe6be96.
		return rgb[0] & 0xffffff;
	}

	private static int picture(BaseForm form, int index) {
		// Reads the pixel at (25, 20) of the image held by the item at index.
		return pixel(Phone.field(form.items.elementAt(index), "image"));
	}

	private static String label(BaseForm search) {
		// The text of the radio group's first option shows the mode: "Male" in dating and "Groom"
		// in matrimony.
		Object option = ((RadioGroup) search.items.elementAt(1)).getOptions().elementAt(0);
		return ((TextWrapper) Phone.field(option, "textLayout")).getText();
	}

	/** Chooses Edit and returns the URL handed to the platform. */
	private static String edit() {
		// A new entry in Phone.requests marks the platform request. The loop polls every 50 ms for
		// at most 100 rounds, about 5 s. If nothing arrives, the last earlier request is returned
		// and the assertion fails on it.
		int before = Phone.requests.size();
		menu();
		for (int i = 0; i < 100 && Phone.requests.size() == before; i++) {
			Phone.sleep(50);
		}
		return (String) Phone.requests.lastElement();
	}

	private static AccountInfo account(String user, String host, boolean connected) {
		// Port 5222 and the flags are fixed. Only the user, the host and the connected flag vary
		// between callers.
		AccountInfo account = new AccountInfo(user, "secret", (byte) 0, host, 5222, false, false);
		account.setConnected(connected);
		midlet.addAccount(account);
		return account;
	}

	/** Add with a connected account on the app's host opens Add Contact for bob (id 2), else redirects. */
	private static void addOpensAddContactOrRedirects(int hubItem) {
		BaseForm profile = bob(hubItem);
		// A connected account on AppConfig.host leads Add straight to Add Contact, with bob's id
		// in the username.
		AccountInfo own = account("alice@portal.example", AppConfig.host, true);
		menu();
		Object screen = Phone.field(Phone.waitForTitle("Add Contact"), "commandListener");
		assertEquals("2", Phone.field(screen, "username"));
		// Shows the same profile again and swaps in a connected account on another host. This
		// shows that a connection elsewhere only redirects to the messenger's Accounts screen.
		navigator.showScreen(profile);
		own.setConnected(false);
		account("alice@gmail.com", "talk.google.com", true);
		menu();
		assertEquals("Redirecting to messenger..!! Please wait..!!", Phone.popup());
		Phone.waitForTitle("Accounts");
	}

	@Test
	public void matchmakerMyProfileShowsTheMatrimonyProfileWithPhotoEditAndBack() {
		BaseForm profile = open(MATRIMONIAL, MY_PROFILE, "Profile");
		assertEquals("Alice Rao", Phone.text(profile, 0));
		assertEquals("Birth Date : 14 May 2000", Phone.text(profile, 2));
		// The photo is item 1 on a matrimony profile and item 0 on a dating profile. The birth
		// date is item 2 and the body type is item 1.
		assertEquals(FACE, picture(profile, 1));
		assertEquals(AppConfig.editProfileUrl + "username=alice&password=secret", edit());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
	}

	@Test
	public void datingMyProfileShowsTheDatingProfileWithPhotoEditAndBack() {
		BaseForm profile = open(DATING, MY_PROFILE, "Profile");
		assertEquals("Alice Rao", Phone.text(profile, 0));
		assertEquals("Body Type : Slim", Phone.text(profile, 1));
		assertEquals(FACE, picture(profile, 0));
		assertEquals(AppConfig.editProfileUrl + "username=alice&password=secret", edit());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
	}

	/** A profile request that fails (nothing listens on port 1) says so on both profile screens. */
	@Test
	public void myProfileThatCannotBeLoadedSaysSo() {
		String matrimony = AppConfig.matrimonyProfileUrl, dating = AppConfig.datingProfileUrl;
		try {
			// Both profile URLs point at a port where nothing listens. The finally block restores
			// them so that a failed assertion cannot break later tests.
			AppConfig.matrimonyProfileUrl = AppConfig.datingProfileUrl = "http://127.0.0.1:1/profile.php?id=";
			open(MATRIMONIAL, MY_PROFILE, "Profile");
			assertEquals("Profile could not be loaded..!!", Phone.popup());
			// Returns to the hub between the two modes, because open starts from the hub.
			navigator.showScreen(midlet.showHub());
			open(DATING, MY_PROFILE, "Profile");
			assertEquals("Profile could not be loaded..!!", Phone.popup());
		} finally {
			AppConfig.matrimonyProfileUrl = matrimony;
			AppConfig.datingProfileUrl = dating;
		}
	}

	@Test
	public void searchShowsTheMatchesWithPicturesAndBackReturnsToTheMenu() {
		BaseForm results = results(open(MATRIMONIAL, SEARCH, "Search"), MEN, "Delhi");
		// Only the name at the start of the text is checked.
		assertTrue(Phone.text(results, 0).startsWith("Bob Kumar, "));
		assertEquals(FACE, picture(results, 0));
		assertEquals(" ", Phone.text(results, 1));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("Matchmaker");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
	}

	@Test
	public void searchWithoutMatchSaysNoRecordFound() {
		BaseForm search = open(MATRIMONIAL, SEARCH, "Search");
		// One DOWN and FIRE chooses men. Two more DOWN presses and FIRE choose the age range.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // men of 18-24: bob (born 1997) and dave (1993) are older
		menu();
		assertEquals("No Record Found...!!!", Phone.popup());
		// After the popup, the Search screen stays current.
		assertEquals(search, navigator.getCurrent());
	}

	@Test
	public void resultOpensThatPersonsProfileAndSearchAgainReturnsToSearch() {
		BaseForm results = results(open(MATRIMONIAL, SEARCH, "Search"), WOMEN, "Bangalore");
		// Carol's expected colour comes from the app's own "preview" image, not FACE, both in the
		// result list and on her profile.
		int preview = pixel(ImageLoader.load("preview"));
		assertEquals(preview, picture(results, 0));
		// Item 0 of the results menu goes back to Search, where the same search runs again.
		menu();
		Phone.fire(results(Phone.waitForTitle("Search"), WOMEN, "Bangalore"), 0);
		BaseForm profile = Phone.waitForTitle("Profile");
		assertEquals("Carol Dsouza", Phone.text(profile, 0));
		assertEquals(preview, picture(profile, 1));
		// The first entry of a result profile's soft-key menu is "Add".
		assertEquals("Add", Phone.text((ScrollForm) Phone.field(profile, "leftButton"), 0));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
	}

	@Test
	public void addOnAMatrimonyProfile() {
		addOpensAddContactOrRedirects(MATRIMONIAL);
	}

	@Test
	public void addOnADatingProfile() {
		addOpensAddContactOrRedirects(DATING);
	}

	/** Add with no messenger account opens the messenger, which logs in the account given there. */
	@Test
	public void addWithoutAnAccountLogsTheNewAccountInAndThenOpensAddContact() throws Exception {
		Phone.prosody();
		Phone.fire(results(open(MATRIMONIAL, SEARCH, "Search"), WOMEN, "Bangalore"), 0);
		Phone.waitForTitle("Profile");
		menu();
		// With no account, Add opens the messenger's account form. DOWN and FIRE pick the account
		// type, and menu item 1 logs it in.
		BaseForm form = Phone.waitForTitle("Login..");
		Phone.type(form, 0, "alice@portal.example");
		Phone.type(form, 1, "secret");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // MobiYard
		Phone.menu(1); // Login
		Phone.waitForTitle("Buddy List");
		Phone.sleep(1500); // the messengers that the tests before opened show the list too, within a second
		// Opens carol's profile directly by id "3" after the login, so the next Add uses the
		// account just connected.
		navigator.showScreen(midlet.showMatrimonyProfile("3")); // carol's, opened again
		menu();
		assertEquals("3", Phone.field(Phone.field(Phone.waitForTitle("Add Contact"), "commandListener"), "username"));
	}

	@Test
	public void modeDecidesLabelsSearchUrlProfileAndBackAndLeavingDatingEndsIt() {
		BaseForm search = open(DATING, SEARCH, "Search");
		assertEquals("Male", label(search));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.fire(Phone.waitForTitle("MyLyfe"), MY_PROFILE);
		Phone.waitForTitle("Profile");
		Phone.press(Phone.RIGHT_SOFT);
		search = open(MATRIMONIAL, SEARCH, "Search");
		assertEquals("Groom", label(search));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("Matchmaker");
		// the other mode's search URL answers nothing: each mode must send its own
		String matrimony = AppConfig.matrimonySearchUrl, dating = AppConfig.datingSearchUrl;
		try {
			// With the dating search URL broken, finding bob in matrimony mode shows that the
			// matrimony search does not use it. The next step swaps the roles.
			AppConfig.datingSearchUrl = AppConfig.getIdUrl;
			navigator.showScreen(midlet.showHub());
			assertEquals("Birth Date : 02 Mar 1997", Phone.text(bob(MATRIMONIAL), 2));
			AppConfig.datingSearchUrl = dating;
			AppConfig.matrimonySearchUrl = AppConfig.getIdUrl;
			navigator.showScreen(midlet.showHub());
			assertEquals("Body Type : Athletic", Phone.text(bob(DATING), 1));
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitForTitle("SampleHub");
		} finally {
			AppConfig.matrimonySearchUrl = matrimony;
			AppConfig.datingSearchUrl = dating;
		}
	}
}
