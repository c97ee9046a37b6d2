/*
 * Starts the MIDlet once and shares its Login form among all tests, which can run in any order.
 * Tests that type or select therefore put the form back as it started, and the orientation test
 * restores portrait and Login. The tests check the first screen's fields, focus movement, the text
 * box round trip, menu key routing, tapping a radio option and scrolling with the left and right
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.fentalix.midlet.MobiYard;

/** The MIDlet starts on the Login screen and the screen manager routes keys, menus and text. */
public class NavigatorTest {
	private static Navigator navigator;
	private static BaseForm login;

	@BeforeClass
	public static void startApp() {
		navigator = Phone.start();
		login = Phone.waitForTitle("Login");
	}

	private static TextItem field(int index) {
		// The Login form's items are cast to TextItem. Items 1, 3 and 5 are fields with commands,
		// and item 10 holds the "LogMe In" label.
		return (TextItem) login.items.elementAt(index);
	}

	@Test
	public void startsOnTheLoginScreenWithItsFields() {
		assertSame(navigator, Phone.shown());
		assertTrue(field(1).hasCommand());
		assertTrue(field(3).hasCommand());
		assertTrue(field(5).hasCommand());
		assertEquals("LogMe In", field(10).getText());
	}

	@Test
	public void upAndDownMoveTheFocusOverTheFields() {
		// Two DOWN presses end on field 3 and UP goes back to field 1, so item 2 is passed over.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertTrue(field(3).isFocused());
		assertFalse(field(1).isFocused());
		Phone.press(Phone.UP);
		assertTrue(field(1).isFocused());
		assertFalse(field(3).isFocused());
	}

	@Test
	public void typedTextComesBackIntoTheField() {
		login.selectFirst();
		Phone.press(Phone.FIRE);
		InputForm box = (InputForm) Phone.waitForShown(InputForm.class);
		// Navigator.editing is true while the input box is shown and false once OK hands the text
		// back.
		assertTrue(Navigator.editing);
		box.setString("alice");
		box.commandAction((Command) Phone.field(box, "okCommand"), box);
		assertEquals("alice", field(1).getText());
		assertFalse(Navigator.editing);
		assertSame(navigator, Phone.waitForShown(Navigator.class));
	}

	@Test
	public void cancelKeepsTheTextTheFieldHeld() {
		try {
			Phone.type(login, 1, "alice");
			Phone.fire(login, 1);
			InputForm box = (InputForm) Phone.waitForShown(InputForm.class);
			box.setString("bob");
			// Cancel is delivered through the emulator's display access, as a real soft key would
			// be. The field keeps "alice" and drops "bob".
			MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) Phone.field(box, "cancelCommand"), box);
			assertSame(navigator, Phone.waitForShown(Navigator.class));
			assertEquals("alice", field(1).getText());
		} finally {
			leaveUnselected();
		}
	}

	@Test
	public void typedLineBreaksAndTabsAreNotDrawn() {
		try {
			Phone.type(login, 1, "al\tice\nbob");
			assertEquals("al\tice\nbob", field(1).getText());
			// getText keeps the tab and the line break, while the wrapped lines show each of them
			// as a space.
			assertEquals("[al ice bob]", ((TextWrapper) Phone.field(field(1), "text")).getLines().toString());
		} finally {
			leaveUnselected();
		}
	}

	/** The typing tests leave the form with nothing selected, as it starts. */
	private static void leaveUnselected() {
		field(1).setFocused(false);
		// A selectedIndex of -1 means no item is selected.
		login.selectedIndex = -1;
	}

	@Test
	public void tapChoosesTheOptionUnderIt() {
		BaseForm settings = ((MobiYard) MIDletBridge.getCurrentMIDlet()).showSettingsScreen();
		navigator.showScreen(settings);
		RadioOption normal = (RadioOption) ((RadioGroup) settings.items.elementAt(0)).getOptions().elementAt(0);
		try {
			// on "Left-handed Landscape", the second option
			navigator.pointerPressed(20, Navigator.getTitleBarHeight() + normal.getX() + 2);
			assertEquals(1, navigator.getOrientation());
		} finally {
			// Restores portrait and the Login screen so the other tests see the form they expect.
			navigator.setOrientation(0);
			navigator.showScreen(login);
		}
	}

	@Test
	public void menuTakesTheKeysUntilAnotherKeyClosesIt() {
		login.selectFirst();
		Phone.press(Phone.LEFT_SOFT);
		// RIGHT_SOFT closes the open menu, so the next DOWN moves focus on the form again.
		Phone.press(Phone.RIGHT_SOFT);
		// closed: down goes to the form again
		Phone.press(Phone.DOWN);
		assertTrue(field(3).isFocused());
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// Two DOWN presses and FIRE in the menu open FAQ, and LEFT_SOFT there returns to the same
		// Login form.
		Phone.press(Phone.FIRE);
		BaseForm faq = Phone.waitForTitle("FAQ");
		assertNotSame(login, faq);
		Phone.press(Phone.LEFT_SOFT);
		assertSame(login, Phone.waitForTitle("Login"));
	}

	@Test
	public void rightScrollsTheFormDownAndLeftBackUp() {
		// Scrolling can only be seen when the content is taller than the viewport. The sleeps give
		// the scroll time to move: one RIGHT for 600 ms, and three LEFT presses for 1200 ms to get
		// back to 0.
		assertTrue(login.contentHeight > login.viewportHeight);
		Phone.press(Phone.RIGHT);
		Phone.sleep(600);
		assertTrue(login.scrollOffset > 0);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.sleep(1200);
		assertEquals(0, login.scrollOffset);
	}
}
