/*
 * Checks that YahooPacket builds packets with a 20-byte header whose fields parse back, that
 * parseAll returns only whole packets and keeps a partial one for the next call, and that
 * Md5Crypt.md5Crypt turns a password and a "$1$" salt into the expected string.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The YMSG packets YahooSession writes and cuts from what arrives, and its login answer. */
public class YahooPacketTest {
	private static byte[] packet(int service, String key, String value) {
		return YahooPacket.builder().setService(service).addField(key, value).build();
	}

	@Test
	public void builtPacketHasTheYmsgHeaderAndReadsBack() {
		byte[] data = YahooPacket.builder().setService(6).setStatus(-1).setSessionId(0x5a55caf6)
				.addField("5", "bob").addField("14", "h\u00e9llo").build();
		assertEquals("YMSG", new String(data, 0, 4));
		assertEquals(16, data[5]);
		// 20 header bytes, then "5" (1+2), "bob" (3+2), "14" (2+2) and "héllo" (6+2, since é takes
		// two bytes).
		assertEquals(20 + 3 + 5 + 4 + 8, data.length); // key and value each end in C0 80
		// Byte 9 holds the 16 field bytes.
		assertEquals(data.length - 20, data[9]);
		YahooPacket p = YahooPacket.parse(data);
		assertEquals(6, p.getService());
		assertEquals(-1, p.getStatus());
		assertEquals(0x5a55caf6, p.getSessionId());
		assertEquals(2, p.getFieldCount());
		assertEquals("14", p.getKey(1));
		assertEquals("h\u00e9llo", p.getField("14"));
	}

	@Test
	public void parseAllCutsChunksIntoWholePacketsAndKeepsAPartOneForTheNextPass() {
		byte[] one = packet(0x57, "94", "seed"), two = packet(6, "14", "hi");
		byte[] first = new byte[2 + one.length + 25];
		System.arraycopy(one, 0, first, 2, one.length); // two bytes of noise before it
		// two is 28 bytes (20 + 4 + 4), so only its first 25 fit here and its last 3 wait for the
		// second chunk.
		System.arraycopy(two, 0, first, 2 + one.length, 25);
		Vector chunks = new Vector();
		chunks.addElement(first);
		Vector packets = YahooPacket.parseAll(chunks);
		assertEquals(1, packets.size());
		assertArrayEquals(one, (byte[]) packets.elementAt(0));
		chunks.removeAllElements();
		byte[] rest = new byte[two.length - 25];
		System.arraycopy(two, 25, rest, 0, rest.length);
		chunks.addElement(rest);
		// The chunk vector was emptied, so the 25 bytes from the first pass must be kept by
		// YahooPacket itself; the two noise bytes are in neither result.
		packets = YahooPacket.parseAll(chunks);
		assertEquals(1, packets.size());
		assertArrayEquals(two, (byte[]) packets.elementAt(0));
	}

	@Test
	public void loginAnswerIsTheMd5CryptOfThePasswordWithTheSeed() {
		// as `openssl passwd -1 -salt abcdefgh secret` gives it
		assertEquals("$1$abcdefgh$cHJi5PXp/ki/ktXzqlk6I1", Md5Crypt.md5Crypt("secret", "$1$abcdefgh"));
	}
}
