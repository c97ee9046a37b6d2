package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host (in this JVM, on the system class
 * loader so the tests see the app's own classes) and presses the phone's keys on the Navigator.
 */
final class Phone {
	/**
	 * Key codes passed straight to Navigator.keyPressed for the arrows, fire and the two soft
	 * keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The URLs the MIDlet handed to the platform (MIDlet.platformRequest), oldest first. */
	static final java.util.Vector requests = new java.util.Vector();

	private Phone() {
	}

	/** Starts the MIDlet once per test JVM and waits for the Login screen. */
	static synchronized Navigator start() {
		// Only the first call starts the MIDlet. Every test class in the JVM then shares the same
		// instance and whatever state earlier tests left.
		if (Navigator.instance == null) {
			// The host reports each platformRequest as a message containing "following URL: ". The
			// listener is added before the MIDlet starts so it sees even the first request.
			org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
				public void showMessage(int level, String title, String text, Throwable throwable) {
					String prefix = "following URL: ";
					if (text != null && text.indexOf(prefix) >= 0) {
						requests.addElement(text.substring(text.indexOf(prefix) + prefix.length()));
					}
				}
			});
			// --usesystemclassloader makes the app's classes the same ones the tests load, so
			// statics such as Navigator.instance are shared.
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "com.fentalix.midlet.MobiYard"});
			waitForTitle("Login");
		}
		return Navigator.instance;
	}

	/**
	 * Starts a stand-in server of stubs/ (python3 stubs/NAME plus arguments) once per test JVM and
	 * waits until it accepts connections on the port; it is stopped when the JVM ends.
	 */
	static synchronized void server(int port, String script, String[] args) {
		// If anything already listens on the port, such as a server started by an earlier class,
		// nothing is started.
		if (listening(port)) {
			return;
		}
		String[] command = new String[args.length + 2];
		command[0] = "python3";
		command[1] = "stubs/" + script;
		System.arraycopy(args, 0, command, 2, args.length);
		try {
			// The shutdown hook stops the script with the JVM; inheritIO puts its output in the
			// test log.
			final Process process = new ProcessBuilder(command).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					process.destroy();
				}
			});
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// Waits up to 100 × 100 ms = 10 s. If the port never opens, this returns anyway and the
		// failure shows in the test.
		for (int i = 0; i < 100 && !listening(port); i++) {
			sleep(100);
		}
	}

	private static boolean listening(int port) {
		try {
			new java.net.Socket("127.0.0.1", port).close();
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	static void press(int keyCode) {
		Navigator.instance.keyPressed(keyCode);
	}

	/** Moves the focus to the item at index of the form, as up and down do, and presses fire. */
	static void fire(BaseForm form, int index) {
		// Clears the old focus first, so only one item is focused after the move.
		if (form.selectedIndex >= 0) {
			((FormItem) form.items.elementAt(form.selectedIndex)).setFocused(false);
		}
		form.selectedIndex = index;
		((FormItem) form.items.elementAt(index)).setFocused(true);
		press(FIRE);
	}

	/** Types text into the boxed text item at index: fire opens its TextBox, Ok brings it back. */
	static void type(BaseForm form, int index, String text) {
		fire(form, index);
		// waitForShown gives up after 5 s and returns whatever is shown, so a box that never opens
		// fails here with a ClassCastException.
		InputForm box = (InputForm) waitForShown(InputForm.class);
		box.setString(text);
		ok(box);
		waitForShown(Navigator.class);
	}

	/** The box's Ok, as the phone's host delivers it (to the box's command listener). */
	static void ok(InputForm box) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
	}

	/** Starts Debian's prosody (stubs/prosody/start.sh) unless something listens on 5222. */
	static void prosody() throws Exception {
		if (!listening(5222)) {
			// Waits for the script to end, but does not check afterwards that 5222 is listening.
			new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor();
		}
	}

	/** The text of the TextItem at index of the form. */
	static String text(BaseForm form, int index) {
		return ((TextItem) form.items.elementAt(index)).getText();
	}

	/** Opens the left soft key's menu and chooses its n-th item. */
	static void menu(int n) {
		press(LEFT_SOFT);
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The text of the popup the current form shows, or null. */
	static String popup() {
		// Polls for up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100; i++) {
			TextItem popup = (TextItem) field(Navigator.instance.getCurrent(), "popupImage");
			if (popup != null) {
				return popup.getText();
			}
			sleep(50);
		}
		return null;
	}

	static Displayable shown() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static Displayable waitForShown(Class type) {
		// Waits up to 5 s and returns the current displayable even if it is not of the type.
		for (int i = 0; i < 100 && !type.isInstance(shown()); i++) {
			sleep(50);
		}
		return shown();
	}

	static BaseForm waitForTitle(String title) {
		// Waits up to 200 × 50 ms = 10 s. It also requires a Canvas on the display, so a title set
		// while a TextBox or Alert is shown does not count.
		for (int i = 0; i < 200; i++) {
			Navigator navigator = Navigator.instance;
			if (navigator != null && navigator.getCurrent() != null && title.equals(navigator.getCurrent().getTitle())
					&& shown() instanceof Canvas) {
				return navigator.getCurrent();
			}
			sleep(50);
		}
		throw new AssertionError("no screen titled " + title + ", current: "
				+ (Navigator.instance == null || Navigator.instance.getCurrent() == null ? null
						: Navigator.instance.getCurrent().getTitle()));
	}

	/** A private field of an app object, such as the Command a screen keeps for a soft key. */
	static Object field(Object owner, String name) {
		// getDeclaredField sees only one class, so the search walks up the superclasses; the
		// nearest declaration wins.
		for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
