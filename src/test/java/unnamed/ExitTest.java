package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit on the Login screen ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Phone.start();
		Phone.press(Phone.RIGHT_SOFT);
		for (int i = 0; i < 100 && Navigator.instance != null; i++) {
			Phone.sleep(50);
		}
		assertEquals(null, Navigator.instance);
		assertTrue((Boolean) Phone.field(org.microemu.MIDletBridge.getCurrentMIDlet(), "destroyed"));
	}
}
