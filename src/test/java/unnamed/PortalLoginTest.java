/*
 * Drives the MIDlet's login, sign-up, hub menu and settings through one shared emulator, with the
 * portal script serving port 80. Before each test the remembered login is deleted and a new Login
 * screen is shown, so no test starts logged in. The tests press keys and type into boxed items
 * through Phone, wait for a screen title or popup, and then check texts, record stores or the URLs
 * handed to the platform. The login helper fills the items at indices 1, 3 and 5 and fires item
 * 10, which is how these tests use the Login form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fentalix.midlet.MobiYard;

/** Log in, sign up, the hub and its menu, against the portal stand-in. */
public class PortalLoginTest {
	/**
	 * Static because Phone.start launches the MIDlet only once per JVM, so every test shares the
	 * same Navigator and MIDlet.
	 */
	private static Navigator navigator;
	private static MobiYard midlet;

	@BeforeClass
	public static void startApp() {
		// Returns at once if something already listens on port 80, so test classes in the same JVM
		// share one portal process.
		Phone.server(80, "portal_server.py", new String[0]);
		navigator = Phone.start();
		midlet = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
	}

	/** Each test starts on a new Login screen with nothing remembered. */
	@Before
	public void showLogin() throws Exception {
		// Deleting a store that does not exist throws, and that is ignored. Without this deletion,
		// a login remembered by an earlier test would log in again on its own.
		try {
			RecordStore.deleteRecordStore(AppConfig.loginStoreName);
		} catch (Exception none) {
		}
		navigator.showScreen(midlet.showLoginScreen());
	}

	/**
	 * An empty code still opens the code box and sets an empty string, so every call runs the same
	 * three boxes before firing item 10.
	 */
	private static BaseForm login(String user, String password, String code) {
		BaseForm form = navigator.getCurrent();
		Phone.type(form, 1, user);
		Phone.type(form, 3, password);
		Phone.type(form, 5, code);
		Phone.fire(form, 10);
		return form;
	}

	@Test
	public void knownUserReachesTheHubGreeted() throws Exception {
		login("alice", "secret", "");
		BaseForm hub = Phone.waitForTitle("SampleHub");
		assertEquals("Hi alice...!!!", Phone.text(hub, 1));
		RecordStore store = RecordStore.openRecordStore(AppConfig.loginStoreName, false);
		// Record 3 of the login store is asserted to be empty, as the message says, when the
		// remember item was not fired.
		assertEquals("not remembered, so no password kept", 0, store.getRecordSize(3));
		store.closeRecordStore();
	}

	/** A resume (startApp after pauseApp) keeps the navigator and the screen shown. */
	@Test
	public void resumeAfterPauseKeepsTheHub() throws Exception {
		login("alice", "secret", "");
		BaseForm hub = Phone.waitForTitle("SampleHub");
		// Pauses and restarts the MIDlet the way the host does on a resume. The asserts then
		// require the same Navigator instance and the same hub form to survive.
		org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess();
		access.pauseApp();
		access.startApp();
		assertEquals(navigator, Navigator.instance);
		assertEquals(hub, navigator.getCurrent());
	}

	@Test
	public void loginAnswersEmptyWrongAndNotActivated() {
		// Fires login with both fields empty. A new Login screen is shown between cases because
		// each answer leaves its popup on the form.
		Phone.fire(navigator.getCurrent(), 10);
		assertEquals("Username and Password should not be empty..!!", Phone.popup());
		navigator.showScreen(midlet.showLoginScreen());
		login("alice", "wrong", "");
		assertEquals("Authentication Failed..!!", Phone.popup());
		navigator.showScreen(midlet.showLoginScreen());
		// dave needs a verification code: without one the answer asks for it, and with 4711 the
		// login reaches the hub.
		login("dave", "secret", "");
		assertEquals("Please Enter your Verification Code to Activate your account..!!", Phone.popup());
		navigator.showScreen(midlet.showLoginScreen());
		login("dave", "secret", "4711");
		assertEquals("Hi dave...!!!", Phone.text(Phone.waitForTitle("SampleHub"), 1));
	}

	@Test
	public void rememberedLoginFillsTheFieldsAndLogsInAtTheNextStart() {
		BaseForm form = navigator.getCurrent();
		// Item 8 marks the login as remembered before it is sent, so the store then keeps the user
		// and password.
		Phone.fire(form, 8);
		login("bob", "secret", "");
		BaseForm hub = Phone.waitForTitle("SampleHub");
		// A new Login screen reads the remembered store, so its user field is already "bob". It
		// then logs in by itself, which the loop below detects as the hub being replaced, within
		// 100 × 50 ms = 5 s.
		BaseForm next = midlet.showLoginScreen();
		assertEquals("bob", Phone.text(next, 1));
		for (int i = 0; i < 100 && navigator.getCurrent() == hub; i++) {
			Phone.sleep(50);
		}
		assertEquals("Hi bob...!!!", Phone.text(Phone.waitForTitle("SampleHub"), 1));
	}

	@Test
	public void advertOfTheLoginAnswerIsTheHubTickerAndLink() {
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		login("alice", "secret", "");
		BaseForm hub = Phone.waitForTitle("SampleHub");
		// The advert link is the hub's last item, and the scrolling ticker sits two items above
		// it.
		int link = hub.items.size() - 1;
		assertTrue(hub.items.elementAt(link - 2) instanceof ScrollingText);
		assertEquals(midlet.getAdvertText(0), Phone.text(hub, link));
		Phone.fire(hub, link);
		// Gives the message listener in Phone time to record the link's platform request before
		// the two newest requests are compared.
		Phone.sleep(500);
		assertEquals(AppConfig.forgotPasswordUrl, Phone.requests.elementAt(Phone.requests.size() - 2));
		assertEquals(midlet.getAdvertLink(0), Phone.requests.lastElement());
		assertTrue(midlet.getAdvertLink(0).startsWith("http://"));
	}

	@Test
	public void signUpLoadsCountriesAndStatesChecksTheFormAndRegisters() throws Exception {
		// Item 12 opens sign-up as a plain lcdui Form, not a BaseForm. The screen object is
		// therefore found through the form's private listener field.
		Phone.fire(navigator.getCurrent(), 12);
		Form form = (Form) Phone.waitForShown(Form.class);
		RegistrationScreen screen = (RegistrationScreen) Phone.field(form, "listener");
		ChoiceGroup country = RegistrationScreen.getCountryChoice(screen);
		// Waits up to 5 s until the country choice holds at least two entries, so that index 1
		// exists.
		for (int i = 0; i < 100 && country.size() < 2; i++) {
			Phone.sleep(50);
		}
		country.setSelectedIndex(1, true);
		// Called by hand because setting a selection from code does not notify an
		// ItemStateListener under MIDP. This call is what loads the states.
		screen.itemStateChanged(country);
		ChoiceGroup state = RegistrationScreen.getStateChoice(screen);
		for (int i = 0; i < 100 && state.size() < 2; i++) {
			Phone.sleep(50);
		}
		// The remainder keeps at most 8 digits, so the name changes on every run and the
		// registration is never a duplicate.
		String user = "nu" + System.currentTimeMillis() % 100000000; // new at each run of the stand-in
		// The password (index 1) and its confirmation (index 2) differ on purpose, so the first
		// submit must show the mismatch alert.
		String[] values = {user, "pa&ss1", "pass2", "New", "User", "new@mail.example"};
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
		Command submit = (Command) Phone.field(screen, "submitCommand");
		screen.commandAction(submit, form);
		assertEquals("Confirm Password does not match with your Password!!!", ((Alert) Phone.shown()).getString());
		((TextField) form.get(2)).setString("pa&ss1");
		// Each of these choice groups gets its second option, the same way the country did.
		int[] choices = {6, 7, 8, 9, 11};
		for (int i = 0; i < choices.length; i++) {
			((ChoiceGroup) form.get(choices[i])).setSelectedIndex(1, true);
		}
		((TextField) form.get(12)).setString("Pune");
		((TextField) form.get(13)).setString("9876543210");
		screen.commandAction(submit, form);
		// The title changes only after registration succeeds; the loop waits up to 5 s for it.
		for (int i = 0; i < 100 && !"*~*~Congratulations~*~*".equals(form.getTitle()); i++) {
			Phone.sleep(50);
		}
		assertEquals("*~*~Congratulations~*~*", form.getTitle());
		// Submit on the congratulations form leads back to Login.
		screen.commandAction((Command) Phone.field(screen, "submitCommand"), form);
		Phone.waitForTitle("Login");
	}

	@Test
	public void hubMenuOpensSettingsWhoseChoicesChangeTheApp() {
		login("alice", "secret", "");
		BaseForm hub = Phone.waitForTitle("SampleHub");
		// The hub menu's second entry opens the settings screen.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		BaseForm settings = Phone.waitForTitle("MobiYard");
		// The third settings item switches the orientation to 1. The form's coordinates are then
		// asserted with getY greater than getX.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(1, navigator.getOrientation());
		assertTrue(settings.getY() > settings.getX());
		boolean vibrate = AppConfig.vibrateAlert;
		// Item 1 toggles AppConfig.vibrateAlert; the saved value shows that it flipped.
		Phone.fire(settings, 1);
		assertFalse(vibrate == AppConfig.vibrateAlert);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
		// Orientation 0 is set back here because the navigator is shared, and later tests expect
		// the default layout.
		navigator.setOrientation(0);
		// The third hub menu entry opens the FAQ, and its left soft key must return the very same
		// hub form.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForTitle("FAQ");
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(hub, Phone.waitForTitle("SampleHub"));
	}
}
