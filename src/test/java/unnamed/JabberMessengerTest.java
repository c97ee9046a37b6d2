/*
 * Drives the messenger end to end. The tests run in name order and share state: each one starts on
 * the screen the previous one left, and the bob and dave sockets stay open between tests. peer
 * opens a raw XMPP client socket to the local server, so a test can push presence and messages and
 * wait for what the app sends. until polls the app's contact list for a status, icon compares a
 * single pixel, and waitFor polls a form field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalix.midlet.MobiYard;

import java.net.Socket;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The messenger with GTalk and app-host (Jabber) accounts against prosody, in a user's order. bob and
 * dave log in over sockets; stubs/prosody/groups.txt makes them alice's and carol's contacts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JabberMessengerTest {
	private static final String BOB = "bob@portal.example";
	private static MobiYard app;
	/**
	 * Kept open across tests so that later tests can keep sending stanzas as those users.
	 */
	private static Socket bob, dave;

	@BeforeClass
	public static void start() throws Exception {
		Phone.prosody();
		Phone.server(80, "portal_server.py", new String[0]);
		Phone.start();
		app = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
		// Clearing at the start as well means that accounts stored by an earlier class or run do
		// not appear on the login and account screens.
		clearAccounts();
	}

	/** No stored accounts nor portal login, here or for the next class. */
	@AfterClass
	public static void clearAccounts() {
		for (String store : new String[] { "accounts", AppConfig.loginStoreName }) {
			try {
				// deleteRecordStore throws for a store that does not exist; the exception is
				// ignored so that the other store is still removed.
				RecordStore.deleteRecordStore(store);
			} catch (Exception none) {
			}
		}
		app.getAccounts().removeAllElements();
		app.getPendingAccounts().removeAllElements();
		app.getContactList().removeAllElements();
	}

	@Test
	public void a_loginWithAWrongPasswordSaysNotConnected() {
		BaseForm login = Phone.waitForTitle("Login");
		Phone.type(login, 1, "alice");
		Phone.type(login, 3, "secret");
		Phone.fire(login, 10);
		Phone.fire(Phone.waitForTitle("SampleHub"), 3); // Messenger
		account("dave@gmail.com", "wrong", 4); // GTalk
		assertEquals("dave@gmail.com is not connected..!! Try again later...!!", popup());
		Phone.press(Phone.RIGHT_SOFT); // closes it
		Phone.press(Phone.RIGHT_SOFT); // Cancel
	}

	@Test
	public void b_gtalkLoginShowsTheRosterWithPresenceIcons() throws Exception {
		// dave logs in and announces presence before carol's account exists, so the roster fetched
		// at login already shows him online.
		dave = peer("dave@gmail.com", "<presence/>");
		Phone.press(Phone.LEFT_SOFT); // Add
		account("carol", "secret", 4); // GTalk
		// Icons are compared by the colour of one pixel, so this checks that the row uses the same
		// image as the online status.
		assertEquals(icon("online"), icon(until("dave@gmail.com", 0)));
	}

	@Test
	public void c_appHostLoginAddsItsRosterToTheList() throws Exception {
		bob = peer(BOB, "<presence><show>dnd</show></presence>");
		Phone.menu(3); // Account List
		Phone.press(Phone.LEFT_SOFT); // Add
		account("alice", "secret", 1); // MobiYard
		// Status 2 is what the app must store for a dnd show, and the row icon must match
		// busy.png.
		assertEquals(icon("busy"), icon(until(BOB, 2)));
	}

	@Test
	public void d_chatGoesBothWaysWithTypingNotices() throws Exception {
		Phone.fire(Navigator.instance.getCurrent(), row(BOB));
		BaseForm chat = Phone.waitForTitle(BOB);
		Phone.type(chat, chat.items.size() - 1, "hello bob");
		await(bob, "<body>hello bob</body>");
		// A chat-state composing message has no body; the app must show it as a typing tooltip
		// rather than as a chat line.
		send(bob, "<message to='alice@portal.example'><composing xmlns='http://jabber.org/protocol/chatstates'/></message>");
		assertEquals(BOB + " is typing", waitFor("tooltip"));
		// The body carries XML escapes and a non-ASCII letter, so the assertion checks that the
		// app unescapes entities and decodes UTF-8.
		send(bob, "<message to='alice@portal.example' type='chat'><body>hi &lt;alice&gt; &amp; \u00f6</body></message>");
		Phone.sleep(500);
		chat = Phone.waitForTitle(BOB);
		assertEquals(BOB + " : hi <alice> & \u00f6", Phone.text(chat, chat.items.size() - 2));
	}

	@Test
	public void e_presenceShowsBecomeStatusNumbersAndIcons() throws Exception {
		Phone.press(Phone.RIGHT_SOFT); // Back
		Phone.waitForTitle("Chat Session List");
		Phone.press(Phone.RIGHT_SOFT); // BuddyList
		String[] shows = { "chat", "", "away" };
		// Expected statuses by index: chat gives 127, an empty show gives 0 and away gives 1;
		// until fails after about ten seconds if the app stores another number.
		int[] numbers = { 127, 0, 1 };
		for (int i = 0; i < shows.length; i++) {
			send(bob, "<presence><show>" + shows[i] + "</show></presence>");
			until(BOB, numbers[i]);
		}
		assertEquals(icon("steppedout"), icon(row(BOB)));
		send(bob, "<presence type='unavailable'/>");
		assertEquals(icon("offline"), icon(until(BOB, -1)));
	}

	@Test
	public void eh_historyFindsTheBuddyARosterNameShows() {
		Buddy buddy = null;
		for (Object b : app.getContactList().toArray()) {
			if (((Buddy) b).getName().equals(BOB)) {
				buddy = (Buddy) b;
			}
		}
		buddy.setScreenName("Bobby"); // as a roster item named Bobby sets it
		Navigator.instance.showScreen(app.showBuddyList());
		BaseForm list = Phone.waitForTitle("Buddy List");
		int row = row("Bobby");
		// The menu action below works on the row chosen here, so both focus and selectedIndex are
		// set to it.
		for (int k = 0; k < list.items.size(); k++) { // focuses the row
			((FormItem) list.items.elementAt(k)).setFocused(k == row);
		}
		list.selectedIndex = row;
		Phone.menu(4); // History
		assertTrue(Phone.text(Phone.waitForTitle("Chat Session History"), 0).endsWith(" : hello bob"));
		buddy.setScreenName(null);
		Phone.menu(2); // Buddy List
	}

	@Test
	public void f_addContactRecordsTheFriendAndAddsItToTheRoster() throws Exception {
		Phone.menu(1); // Add Contact
		BaseForm form = Phone.waitForTitle("Add Contact");
		assertEquals(6, form.items.size()); // carol@gmail.com is not on the app's host
		assertEquals("alice@portal.example", Phone.text(form, 5));
		Phone.menu(1); // Add
		assertEquals("Please select an account..!!", popup());
		Phone.press(Phone.DOWN); // closes it
		Phone.type(form, 0, "nobody");
		Phone.fire(form, 5);
		Phone.menu(1);
		// An unknown user name is refused with a popup, and nothing is added.
		assertEquals("No such user..!!", popup());
		Phone.press(Phone.DOWN); // closes it
		Phone.type(form, 0, "dave");
		Phone.menu(1);
		Phone.waitForTitle("Buddy List");
		assertEquals("Contact added...!!", popup());
		assertTrue(row("dave@portal.example") > 0);
		// Both the portal's friends list and alice's roster on the server are checked, because
		// adding must record the friend in both places.
		assertTrue(portal("getFriendsList.php?id=1").contains("dave"));
		assertTrue(roster().contains("dave@portal.example"));
	}

	@Test
	public void g_addFromAProfileAddsThatUser() throws Exception {
		Navigator.instance.showScreen(app.showMatrimonyProfile("3")); // carol's
		Phone.menu(1); // Add
		Phone.fire(Phone.waitForTitle("Add Contact"), 3); // alice's account
		Phone.menu(1);
		Phone.waitForTitle("Buddy List");
		assertEquals("Contact added...!!", popup());
		assertTrue(row("carol@portal.example") > 0);
	}

	@Test
	public void h_removeContactDeletesAppHostContactsOnly() throws Exception {
		String[] names = { "dave@portal.example", "carol@portal.example", "dave@gmail.com" };
		for (int i = 0; i < names.length; i++) {
			Phone.press(Phone.DOWN); // closes the popup
			BaseForm list = Phone.waitForTitle("Buddy List");
			int row = row(names[i]);
			for (int k = 0; k < list.items.size(); k++) { // focuses the row
				((FormItem) list.items.elementAt(k)).setFocused(k == row);
			}
			list.selectedIndex = row;
			Phone.menu(2); // Remove Contact
			// The two app-host contacts are deleted; the gmail one is refused and keeps its row.
			assertEquals(i < 2 ? "Contact deleted...!!" : "Can not delete contact...!!", popup());
			assertEquals(i < 2 ? -1 : row, row(names[i]));
		}
		assertFalse(portal("getFriendsList.php?id=1").contains("dave"));
		portal("addFriends.php?id=1&friendid=3"); // as before g_
		assertFalse(roster().contains("dave@portal.example"));
	}

	/** Fills a new account form, chooses the protocol n rows down and logs in. */
	private static void account(String user, String password, int n) {
		BaseForm form = Phone.waitForTitle("Login..");
		Phone.type(form, 0, user);
		Phone.type(form, 1, password);
		for (int i = 0; i < n; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.menu(1); // Login
	}

	/** Logs a user in, as another phone would, and sends the stanzas. */
	private static Socket peer(String jid, String stanzas) throws Exception {
		// 5222 is the standard XMPP client port. Reads time out after 20 seconds, so a missing
		// reply fails the test instead of hanging it.
		Socket s = new Socket("127.0.0.1", 5222);
		s.setSoTimeout(20000);
		String[] at = jid.split("@");
		String open = "<stream:stream to='" + at[1] + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		// SASL PLAIN sends, in base64, an empty authzid, the user part and the password separated
		// by NUL bytes; every peer uses the password secret.
		send(s, open + "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
				+ java.util.Base64.getEncoder().encodeToString(("\0" + at[0] + "\0secret").getBytes()) + "</auth>");
		await(s, "<success");
		// After authentication the stream restarts, so the header is sent again before a resource
		// is bound and the caller's stanzas are sent.
		send(s, open + "<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>" + stanzas);
		return s;
	}

	private static void send(Socket s, String xml) throws Exception {
		s.getOutputStream().write(xml.getBytes("UTF-8"));
	}

	/** What the socket receives until the text comes. */
	private static String await(Socket s, String text) throws Exception {
		StringBuilder got = new StringBuilder();
		byte[] buffer = new byte[8192];
		while (got.indexOf(text) < 0) {
			// Chunks are appended until the text appears anywhere in what has arrived, so a match
			// split across two reads is still found.
			got.append(new String(buffer, 0, s.getInputStream().read(buffer), "UTF-8"));
		}
		return got.toString();
	}

	/** alice's roster on prosody. */
	private static String roster() throws Exception {
		return await(peer("alice@portal.example", "<iq type='get' id='r'><query xmlns='jabber:iq:roster'/></iq>"), "</query>");
	}

	private static String portal(String page) throws Exception {
		// The \A delimiter makes Scanner return the whole response body as one token.
		return new java.util.Scanner(new java.net.URL("http://127.0.0.1/app/" + page).openStream()).useDelimiter("\\A").next();
	}

	private static String popup() {
		return waitFor("popupImage");
	}

	/** The current form's popupImage or tooltip text. */
	private static String waitFor(String name) {
		// Polls the field every 100 ms for up to ten seconds; if it never appears, the getText
		// call below fails.
		for (int i = 0; i < 100 && Phone.field(Navigator.instance.getCurrent(), name) == null; i++) {
			Phone.sleep(100);
		}
		return ((TextItem) Phone.field(Navigator.instance.getCurrent(), name)).getText();
	}

	/** The row of the contact on the Buddy List, or -1. */
	private static int row(String name) {
		BaseForm list = Phone.waitForTitle("Buddy List");
		for (int i = 0; i < list.items.size(); i++) {
			if (name.equals(Phone.text(list, i))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the contact has the status and the list is redrawn; its row. */
	private static int until(String name, int status) {
		for (int i = 0; i < 100; i++) {
			Phone.sleep(100);
			for (Object buddy : app.getContactList().toArray()) {
				if (((Buddy) buddy).getName().equals(name) && ((Buddy) buddy).getStatus() == status) {
					// The extra 300 ms gives the list time to redraw after the status change
					// before the row is read.
					Phone.sleep(300);
					return row(name);
				}
			}
		}
		throw new AssertionError(name + " not " + status);
	}

	/** The colour in the middle of a status icon, or of the icon on a row of the list. */
	private static int icon(Object icon) throws Exception {
		// An Integer is a row index whose item image is read; anything else names a PNG in the
		// app's media folder.
		Image image = icon instanceof Integer ? (Image) Phone.field(Phone.waitForTitle("Buddy List").items.elementAt((Integer) icon), "image")
				: Image.createImage("/com/fentalix/media/my/" + icon + ".png");
		int[] rgb = new int[1];
		// Only the pixel at (6,6) is read and compared.
		image.getRGB(rgb, 0, 1, 6, 6, 1, 1);
		return rgb[0];
	}
}
