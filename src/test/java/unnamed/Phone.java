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
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private Phone() {
	}

	/** Starts the MIDlet once per test JVM and waits for the Login screen. */
	static synchronized Navigator start() {
		if (Navigator.instance == null) {
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "com.fentalix.midlet.MobiYard"});
			waitForTitle("Login");
		}
		return Navigator.instance;
	}

	static void press(int keyCode) {
		Navigator.instance.keyPressed(keyCode);
	}

	static Displayable shown() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static Displayable waitForShown(Class type) {
		for (int i = 0; i < 100 && !type.isInstance(shown()); i++) {
			sleep(50);
		}
		return shown();
	}

	static BaseForm waitForTitle(String title) {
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
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
