/*
 * Exercises the messenger with Yahoo accounts, using the portal script on port 80 and the Yahoo
 * script on port 5050. Methods run in name order, a_ through j_, and each one continues from the
 * screen and session the previous one left. That sequence covers auto-login, the account form, a
 * failed login, the buddy list, chat, presence changes, menus, packet dispatch and the
 * pending-account queue. Other buddies log in over raw sockets with a seed-and-crypt handshake,
 * and packets are built and parsed with YahooPacket. Several waits allow up to 60 s because a
 * login takes long.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalix.midlet.MobiYard;

import java.io.DataInputStream;
import java.net.Socket;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The messenger with Yahoo accounts against stubs/yahoo_server.py, in the order a user goes (a
 * Yahoo login takes the session about 20 s). bob and carol log in over plain sockets here.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YahooMessengerTest {
	/**
	 * Resource folder of the status icons whose centre colours are compared with the buddy list's
	 * icons.
	 */
	private static final String ICONS = "/com/fentalix/media/my/";
	private static MobiYard app;
	/**
	 * Opened in d_ so bob is online, and closed in f_ so the server reports him gone.
	 */
	private static Socket bob;

	@BeforeClass
	public static void start() {
		Phone.server(80, "portal_server.py", new String[0]);
		Phone.server(5050, "yahoo_server.py", new String[0]);
		Phone.start();
		app = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
		// Also runs before the first test, so accounts stored by earlier runs or classes cannot
		// change which screen the messenger opens.
		clearAccounts();
	}

	/** No stored accounts nor remembered portal login, here or for the next test class. */
	@AfterClass
	public static void clearAccounts() {
		// Missing stores are ignored. The in-memory account, pending and contact lists are emptied
		// as well, because deleting a store does not touch what is already loaded.
		String[] stores = { "accounts", AppConfig.loginStoreName };
		for (int i = 0; i < stores.length; i++) {
			try {
				RecordStore.deleteRecordStore(stores[i]);
			} catch (Exception none) {
			}
		}
		app.getAccounts().removeAllElements();
		app.getPendingAccounts().removeAllElements();
		app.getContactList().removeAllElements();
	}

	@Test
	public void a_autoLoginAccountConnectsWhenTheHubOpensTheMessenger() throws Exception {
		AccountStore.save(new AccountInfo("dave", "secret2", (byte) 3, true));
		java.lang.reflect.Method startApp = MobiYard.class.getDeclaredMethod("startApp");
		startApp.setAccessible(true);
		// With display reset to null, startApp runs as a new start rather than a resume, and so it
		// reloads the stored accounts.
		java.lang.reflect.Field display = MobiYard.class.getDeclaredField("display"); // a new start, not a resume
		display.setAccessible(true);
		display.set(app, null);
		startApp.invoke(app); // started again: loads the stored accounts
		BaseForm login = Phone.waitForTitle("Login");
		Phone.type(login, 1, "alice");
		Phone.type(login, 3, "secret");
		Phone.fire(login, 10);
		// The stored auto-login account connects when hub item 3 opens the messenger, with no
		// account screen in between.
		Phone.fire(Phone.waitForTitle("SampleHub"), 3); // Messenger
		assertEquals("alice", Phone.text(waitForTitle("Buddy List"), 1));
		AccountInfo dave = (AccountInfo) app.getAccounts().elementAt(0);
		// dave is logged out and every account removed, so b_ finds no accounts and is shown the
		// account form.
		dave.getContactService().logout(dave); // logs out
		clearAccounts();
	}

	@Test
	public void b_accountFormChecksItsFieldsAndSaveStoresTheAccount() {
		// With no account stored, the messenger opens the "Login.." form.
		Phone.press(Phone.RIGHT_SOFT); // Home
		Phone.fire(Phone.waitForTitle("SampleHub"), 3);
		BaseForm form = Phone.waitForTitle("Login..");
		// The menu's second entry, Login, with empty fields only shows a popup; a down press
		// closes it.
		Phone.menu(1); // Login
		assertEquals("Check account settings..!!", Phone.popup());
		Phone.press(Phone.DOWN); // closes the popup
		Phone.type(form, 0, "alice");
		Phone.type(form, 1, "secret");
		// Save without a chosen protocol is refused. After Yahoo is picked it is stored and
		// listed.
		Phone.menu(2); // Save
		assertEquals("Please select one protocol..!!", Phone.popup());
		Phone.press(Phone.DOWN);
		chooseYahoo();
		Phone.menu(2);
		assertEquals("alice (Yahoo)", Phone.text(Phone.waitForTitle("Accounts"), 1));
		assertEquals("alice", ((AccountInfo) AccountStore.load().elementAt(0)).getUsername());
		// Once an account exists, the messenger opens the Accounts list instead of the form.
		Phone.press(Phone.RIGHT_SOFT); // Home
		Phone.fire(Phone.waitForTitle("SampleHub"), 3);
		Phone.waitForTitle("Accounts");
	}

	@Test
	public void c_loginWithAWrongPasswordSaysNotConnected() {
		Phone.press(Phone.LEFT_SOFT); // Add
		BaseForm form = Phone.waitForTitle("Login..");
		Phone.type(form, 0, "dave");
		Phone.type(form, 1, "wrong");
		chooseYahoo();
		Phone.menu(1);
		// Uses the 60 s wait because the refusal comes only after the server answers.
		assertEquals("dave is not connected..!! Try again later...!!", waitFor("popupImage"));
	}

	@Test
	public void d_loginShowsTheBuddyListWithEachBuddysStatusIcon() throws Exception {
		// bob connects before alice logs in, so alice's first buddy list already shows him online,
		// while carol stays offline.
		bob = peer("bob");
		Phone.press(Phone.RIGHT_SOFT); // closes the popup
		Phone.press(Phone.RIGHT_SOFT); // Cancel
		Phone.fire(Phone.waitForTitle("Accounts"), 1); // alice
		BaseForm list = waitForTitle("Buddy List");
		assertEquals("bob", Phone.text(list, 1));
		assertEquals("carol", Phone.text(list, 2));
		// Images are compared by their centre pixel, because the Image objects themselves differ.
		assertEquals(dot(Image.createImage(ICONS + "online.png")), dot(Phone.field(list.items.elementAt(1), "image")));
		assertEquals(dot(Image.createImage(ICONS + "offline.png")), dot(Phone.field(list.items.elementAt(2), "image")));
	}

	@Test
	public void e_chatSendsWhatIsTypedAndShowsWhatComesIn() throws Exception {
		Phone.fire(Navigator.instance.getCurrent(), 1); // bob
		BaseForm chat = Phone.waitForTitle("bob");
		// The last chat item is the input box, and typing into it sends the message.
		Phone.type(chat, chat.items.size() - 1, "hello bob");
		// Reads bob's socket until a service 6 packet arrives; its fields 4 and 14 are asserted to
		// carry alice and the text.
		YahooPacket got = await(bob, 6);
		assertEquals("alice", got.getField("4"));
		assertEquals("hello bob", got.getField("14"));
		send(bob, 6, "5", "alice", "14", "hi alice");
		// A typing notice after the reply must show a tooltip. The reply then sits just above the
		// input item.
		send(bob, 0x4b, "5", "alice", "49", "TYPING", "13", "1");
		assertEquals("bob is typing", waitFor("tooltip"));
		chat = Phone.waitForTitle("bob");
		assertEquals("bob : hi alice", Phone.text(chat, chat.items.size() - 2));
	}

	@Test
	public void f_buddyGoingOfflineOrComingOnlineRedrawsTheList() throws Exception {
		Phone.press(Phone.RIGHT_SOFT); // Back
		Phone.waitForTitle("Chat Session List");
		Phone.press(Phone.RIGHT_SOFT); // BuddyList
		BaseForm list = Phone.waitForTitle("Buddy List");
		// Closing bob's socket makes the server report him gone. The list is then rebuilt as a new
		// form, which waitForNew detects.
		bob.close();
		waitForNew(list);
		assertEquals(-1, status("bob"));
		list = Navigator.instance.getCurrent();
		// carol logging in rebuilds the list again, with carol at item 1 and status 0.
		peer("carol");
		waitForNew(list);
		assertEquals("carol", Phone.text(Phone.waitForTitle("Buddy List"), 1));
		assertEquals(0, status("carol"));
	}

	@Test
	public void g_listMenuOpensChatSessionsHistoryAccountsAndHome() {
		// Menu entry 5 opens Chat Sessions, and its item 0 is the session with bob from e_.
		Phone.menu(5); // Chat Sessions
		Phone.fire(Phone.waitForTitle("Chat Session List"), 0);
		Phone.waitForTitle("bob");
		Phone.press(Phone.RIGHT_SOFT); // Back
		Phone.waitForTitle("Chat Session List");
		Phone.press(Phone.RIGHT_SOFT); // BuddyList
		Phone.waitForTitle("Buddy List");
		// Two down presses move the focus to bob, so History (menu entry 4) shows the lines of his
		// session.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // bob
		Phone.menu(4); // History
		BaseForm history = Phone.waitForTitle("Chat Session History");
		assertEquals("alice : hello bob", Phone.text(history, 0));
		assertEquals("bob : hi alice", Phone.text(history, 1));
		Phone.menu(2); // Buddy List
		Phone.waitForTitle("Buddy List");
		Phone.menu(3); // Account List
		assertEquals("alice (Yahoo, online)", Phone.text(Phone.waitForTitle("Accounts"), 1));
		Phone.press(Phone.RIGHT_SOFT); // Home
		Phone.waitForTitle("SampleHub");
	}

	@Test
	public void h_presenceAndMessagePacketsSetStatusNumbersAndFillConversations() throws Exception {
		// The first account's contact service is the live Yahoo session. dispatch hands it built
		// packets directly, without the network.
		YahooSession yahoo = (YahooSession) ((AccountInfo) app.getAccounts().elementAt(0)).getContactService();
		dispatch(yahoo, 3, "7", "carol", "10", "2"); // away: busy
		assertEquals(2, status("carol"));
		dispatch(yahoo, 1, "7", "bob", "7", "carol", "10", "1"); // bob without a status is online
		assertEquals(0, status("bob"));
		assertEquals(1, status("carol"));
		dispatch(yahoo, 2, "7", "carol", "10", "0"); // logoff: offline whatever the status
		assertEquals(-1, status("carol"));
		// The FADE tags are asserted away in bob's log, and each sender's lines go to that buddy's
		// own conference.
		dispatch(yahoo, 6, "4", "bob", "14", "<FADE #ff0000>one</FADE>", "4", "carol", "14", "two");
		assertTrue(yahoo.findConference(yahoo.findBuddy("bob")).getLog().endsWith("bob : hi alice\nbob : one\n"));
		assertEquals("carol : two\n", yahoo.findConference(yahoo.findBuddy("carol")).getLog());
	}

	@Test
	public void i_anAccountAlreadyConnectedLeavesTheQueue() {
		// Adding alice while she is online is refused with a popup, and the queue is asserted
		// empty afterwards.
		app.addPendingAccount((AccountInfo) app.getAccounts().elementAt(0)); // alice, online
		assertEquals("alice already connected..!!", waitFor("popupImage"));
		assertEquals(0, app.getPendingAccounts().size());
		Phone.press(Phone.DOWN); // closes the popup
	}

	@Test
	public void j_loginTheServerNeverAnswersGivesUpAfterThirtySeconds() throws Exception {
		// Port 0 takes a free port. The socket never answers, so the login can only end by timing
		// out within the 60 s waitFor allows.
		java.net.ServerSocket silent = new java.net.ServerSocket(0);
		app.addPendingAccount(new AccountInfo("eve", "secret", (byte) 3, "127.0.0.1", silent.getLocalPort(), false, false));
		assertEquals("eve is not connected..!! Try again later...!!", waitFor("popupImage"));
		silent.close();
	}

	private static void dispatch(YahooSession session, int service, String... fields) {
		PacketDispatcher.dispatch(YahooPacket.parse(packet(service, fields)), session, session.owner);
	}

	/** Logs a buddy in over a plain socket, as another phone would. */
	private static Socket peer(String user) throws Exception {
		Socket s = new Socket("127.0.0.1", 5050);
		// A 30 s read timeout makes await fail instead of blocking forever.
		s.setSoTimeout(30000);
		// Sends the user, reads the seed from field 94 and answers with md5Crypt of "secret"
		// salted with "$1$" plus the seed. It returns only once a service 0x01 packet arrives.
		send(s, 0x57, "1", user);
		String seed = await(s, 0x57).getField("94");
		send(s, 0x54, "0", user, "6", Md5Crypt.md5Crypt("secret", "$1$" + seed));
		await(s, 0x01);
		return s;
	}

	private static void send(Socket s, int service, String... fields) throws Exception {
		s.getOutputStream().write(packet(service, fields));
	}

	private static byte[] packet(int service, String... fields) {
		YahooPacket p = YahooPacket.builder().setService(service);
		// Fields come as key and value pairs, so an odd count runs past the end of the array.
		for (int i = 0; i < fields.length; i += 2) {
			p.addField(fields[i], fields[i + 1]);
		}
		return p.build();
	}

	/** Reads packets until one of the service comes. */
	private static YahooPacket await(Socket s, int service) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		for (;;) {
			// Each packet has a 20-byte header whose bytes 8 and 9 give the body length, high byte
			// first. For example, 0x01 and 0x02 give 258, so 278 bytes are read in all.
			byte[] header = new byte[20];
			in.readFully(header);
			byte[] data = new byte[20 + ((header[8] & 0xff) << 8 | header[9] & 0xff)];
			System.arraycopy(header, 0, data, 0, 20);
			in.readFully(data, 20, data.length - 20);
			YahooPacket p = YahooPacket.parse(data);
			// Packets of other services are skipped. The loop ends only on a match or a read
			// failure, including the socket timeout.
			if (p.getService() == service) {
				return p;
			}
		}
	}

	/** The colour in the middle of a status icon. */
	private static int dot(Object icon) {
		// Reads the single pixel at (6, 6) into a one-element array with a scan length of 1.
		int[] rgb = new int[1];
		((Image) icon).getRGB(rgb, 0, 1, 6, 6, 1, 1);
		return rgb[0];
	}

	/** From the password field down to the Yahoo option, and choose it. */
	private static void chooseYahoo() {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
	}

	/** The text of the current form's popupImage or tooltip once it shows (within 60 s). */
	private static String waitFor(String name) {
		// Polls 600 times every 100 ms, up to 60 s, until the named field of the current form is
		// set.
		for (int i = 0; i < 600 && Phone.field(Navigator.instance.getCurrent(), name) == null; i++) {
			Phone.sleep(100);
		}
		return ((TextItem) Phone.field(Navigator.instance.getCurrent(), name)).getText();
	}

	private static BaseForm waitForTitle(String title) {
		// Waits up to 60 s for the title first, then lets Phone.waitForTitle also require a Canvas
		// on screen.
		for (int i = 0; i < 600 && !title.equals(Navigator.instance.getCurrent().getTitle()); i++) {
			Phone.sleep(100);
		}
		return Phone.waitForTitle(title);
	}

	/** Waits (within 30 s) until another form replaces this one. */
	private static void waitForNew(BaseForm form) {
		// 300 polls of 100 ms give the 30 s limit, and the assert then fails if the same form is
		// still shown.
		for (int i = 0; i < 300 && Navigator.instance.getCurrent() == form; i++) {
			Phone.sleep(100);
		}
		assertTrue(Navigator.instance.getCurrent() != form);
	}

	private static int status(String name) {
		// There is no bound, so a name missing from the contact list makes elementAt throw once i
		// passes the end.
		for (int i = 0;; i++) {
			Buddy buddy = (Buddy) app.getContactList().elementAt(i);
			if (buddy.getName().equals(name)) {
				return buddy.getStatus();
			}
		}
	}
}
