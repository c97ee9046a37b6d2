/*
 * Starts the app, presses the right soft key on the first screen and polls the MIDlet's destroyed
 * field for up to five seconds; the test passes only if that flag is set and Navigator.instance is
 * cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Exit on the Login screen ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Phone.start();
		MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		Phone.press(Phone.RIGHT_SOFT);
		for (int i = 0; i < 100 && !((Boolean) Phone.field(midlet, "destroyed")).booleanValue(); i++) {
			Phone.sleep(50);
		}
		assertEquals(null, Navigator.instance);
		assertTrue(((Boolean) Phone.field(midlet, "destroyed")).booleanValue());
	}
}
