package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalix.midlet.MobiYard;

import java.io.DataInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.MutableImage;

/**
 * The messenger with an MSN account against stubs/msn_server.py, in the order a user goes. ann
 * logs in through the screens; ben and cat log in over plain sockets here.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MsnMessengerTest {
	private static MobiYard app;
	private static Socket ben;

	@BeforeClass
	public static void start() {
		Phone.server(80, "portal_server.py", new String[0]);
		Phone.server(1863, "msn_server.py", new String[0]);
		Phone.start();
		app = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
		clearAccounts();
		// clearAccounts deletes only the stores; the in-memory account list is cleared here.
		app.getAccounts().removeAllElements(); // accounts another class left
		BaseForm login = Phone.waitForTitle("Login");
		Phone.type(login, 1, "alice");
		Phone.type(login, 3, "secret");
		Phone.fire(login, 10);
		Phone.fire(Phone.waitForTitle("SampleHub"), 3); // Messenger
	}

	/** No stored accounts nor remembered portal login for the next test class. */
	@AfterClass
	public static void clearAccounts() {
		String[] stores = { "accounts", AppConfig.loginStoreName };
		for (int i = 0; i < stores.length; i++) {
			try {
				RecordStore.deleteRecordStore(stores[i]);
			} catch (Exception none) {
			}
		}
	}

	@Test
	public void a_loginWithAWrongPasswordSaysNotConnected() {
		login("ann@hotmail.com", "wrong");
		assertEquals("ann@hotmail.com is not connected..!! Try again later...!!", waitFor("popupImage"));
		Phone.press(Phone.RIGHT_SOFT); // closes the popup
	}

	/** The right password on the same form: the account that logs in is the one the app keeps. */
	@Test
	public void b_loginShowsTheBuddyListWithMsnStatusIcons() throws Exception {
		// ben logs in first, so the roster shows him online when ann connects.
		ben = peer("ben@hotmail.com");
		BaseForm form = Phone.waitForTitle("Login..");
		Phone.type(form, 1, "secret");
		Phone.press(Phone.LEFT_SOFT);
		Phone.fire((BaseForm) Phone.field(form, "leftButton"), 0); // Login
		BaseForm list = Phone.waitForTitle("Buddy List");
		assertTrue(app.findAccount("ann@hotmail.com").isConnected());
		assertEquals("ben@hotmail.com", Phone.text(list, 1));
		assertEquals("cat@hotmail.com", Phone.text(list, 2));
		assertIcon(1, "online");
		assertIcon(2, "offline");
	}

	@Test
	public void c_chatSendsWhatIsTypedAndShowsWhatComesIn() throws Exception {
		Phone.fire(Navigator.instance.getCurrent(), 1); // ben
		BaseForm chat = Phone.waitForTitle("ben@hotmail.com");
		Phone.type(chat, chat.items.size() - 1, "hello ben");
		// RNG fields are [1] the session id, [2] the switchboard address and [4] the cookie. ANS
		// sends them back under ben's name.
		String[] ring = await(ben, "RNG").split(" ");
		Socket board = new Socket("127.0.0.1", 1863); // the switchboard ring[2] names
		board.setSoTimeout(30000);
		send(board, "ANS 1 ben@hotmail.com " + ring[4] + " " + ring[1]);
		assertTrue(await(board, "MSG ann@hotmail.com").endsWith("\r\n\r\nhello ben"));
		// A typing notice is a control message whose body is empty past its headers.
		send(board, "MSG 2 U", "Content-Type: text/x-msmsgscontrol\r\nTypingUser: ben@hotmail.com\r\n\r\n\r\n");
		assertEquals("ben@hotmail.com is typing", waitFor("tooltip"));
		send(board, "MSG 3 N", "Content-Type: text/plain; charset=UTF-8\r\n\r\nhi ann");
		waitForNew(chat);
		chat = Phone.waitForTitle("ben@hotmail.com");
		assertEquals("ben@hotmail.com : hi ann", Phone.text(chat, chat.items.size() - 2));
		for (int i = 0; i < 50 && chat.viewportHeight == 0; i++) {
			Phone.sleep(100); // until the phone paints it
		}
		// Scrolled to the end: the offset equals the content height minus the viewport height.
		assertEquals(chat.contentHeight - chat.viewportHeight, chat.scrollOffset); // first paint: last lines in view
	}

	/** A send whose rebuild the phone painted halfway through: the screen shows the whole form after it. */
	@Test
	public void cc_theScreenShowsTheSentLineOnceTheSendHasRun() throws Exception {
		BaseForm chat = Phone.waitForTitle("ben@hotmail.com");
		Phone.fire(chat, chat.items.size() - 1);
		final InputForm box = (InputForm) Phone.waitForShown(InputForm.class);
		box.setString("are you there");
		Thread ok = new Thread() {
			public void run() {
				Phone.ok(box);
			}
		};
		// The lock is held across the 500 ms sleep so the phone paints while the rebuild is stuck.
		// The final compare then shows the screen catches up once the lock is released.
		synchronized (chat) { // the rebuild waits after its reset, at the form's first new line
			ok.start();
			Phone.waitForShown(Navigator.class);
			Phone.sleep(500); // the phone paints the emptied form
		}
		ok.join();
		assertEquals("ann@hotmail.com : are you there", Phone.text(chat, chat.items.size() - 2));
		// The shown screen must match a fresh paint of the navigator within three seconds.
		for (int i = 0; i < 30 && !Arrays.equals(pixels(false), pixels(true)); i++) {
			Phone.sleep(100);
		}
		assertArrayEquals(pixels(true), pixels(false));
	}

	@Test
	public void d_presenceChangesRedrawTheBuddyList() throws Exception {
		Phone.press(Phone.RIGHT_SOFT); // Back
		Phone.waitForTitle("Chat Session List");
		Phone.press(Phone.RIGHT_SOFT); // BuddyList
		BaseForm list = Phone.waitForTitle("Buddy List");
		send(ben, "CHG 9 AWY");
		waitForNew(list);
		assertIcon(1, "steppedout");
		list = Navigator.instance.getCurrent();
		peer("cat@hotmail.com");
		waitForNew(list);
		assertEquals("cat@hotmail.com", Phone.text(Phone.waitForTitle("Buddy List"), 2));
		assertIcon(2, "online");
		list = Navigator.instance.getCurrent();
		// Closing ben's socket takes him offline. Offline contacts sort last, so he moves to row
		// 2.
		ben.close();
		waitForNew(list);
		assertEquals("ben@hotmail.com", Phone.text(Phone.waitForTitle("Buddy List"), 2)); // offline ones last
		assertIcon(2, "offline");
	}

	@Test
	public void e_listMenuOpensChatSessionsAndHistory() {
		Phone.menu(5); // Chat Sessions
		Phone.fire(Phone.waitForTitle("Chat Session List"), 0);
		Phone.waitForTitle("ben@hotmail.com");
		Phone.press(Phone.RIGHT_SOFT); // Back
		Phone.waitForTitle("Chat Session List");
		Phone.press(Phone.RIGHT_SOFT); // BuddyList
		Phone.waitForTitle("Buddy List");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // ben
		Phone.menu(4); // History
		BaseForm history = Phone.waitForTitle("Chat Session History");
		assertEquals("ann@hotmail.com : hello ben", Phone.text(history, 0));
		assertEquals("ben@hotmail.com : hi ann", Phone.text(history, 1));
	}

	@Test
	public void f_loginExchangeListAndPresenceLinesAndMessageFraming() throws Exception {
		// One loopback listener on a free port, backlog 2, serves both the notification and the
		// switchboard connection.
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		final MsnSession msn = new MsnSession(app.findAccount("ann@hotmail.com").getContactService().owner);
		final AccountInfo dan = new AccountInfo("Dan", "pw", (byte) 2, "127.0.0.1", server.getLocalPort(), false, false);
		new Thread() {
			public void run() {
				// openSession blocks through the login exchange, so it runs on its own thread
				// while the test plays the server.
				dan.setConnected(msn.openSession(dan));
			}
		}.start();
		Socket ns = accept(server);
		// The whole script is written at once. The final "NLN AW" has no line end, and the later
		// write "Y eve Eve" completes it as "NLN AWY eve Eve".
		ns.getOutputStream().write(("VER 1 MSNP2\r\nINF 2 MD5\r\nUSR 3 MD5 S 1.2\r\nUSR 4 OK dan@hotmail.com Dan\r\nCHG 6 NLN\r\n"
				+ "LST 5 FL 1 1 3 ben Ben\r\nLST 5 FL 1 2 3 cat Cat\r\nLST 5 FL 1 3 3 eve Eve\r\n"
				+ "LST 5 AL 1 1 1 ben Ben\r\nLST 5 RL 1 1 1 ben Ben\r\nLST 5 RL 1 1 1 fay Fay\r\n"
				+ "REM 0 FL 2 eve\r\nILN 6 BRB ben Ben\r\nNLN PHN cat Cat\r\nNLN AW").getBytes());
		assertEquals("USR 3 MD5 I dan@hotmail.com", await(ns, "USR 3"));
		// The answer is the MD5 of the challenge plus the password, "1.2pw", as 32 hex digits.
		assertEquals("USR 4 MD5 S " + md5("1.2pw"), await(ns, "USR 4"));
		Phone.sleep(300); // a line in two reads
		assertTrue(dan.isConnected());
		send(ns, "Y eve Eve\r\nRNG 77 127.0.0.1:" + server.getLocalPort() + " CKI ck ben Ben");
		Socket sb = accept(server);
		assertEquals(" dan@hotmail.com ck 77", await(sb, "ANS").substring(5));
		// MSG lengths count UTF-8 bytes: 57 for the typing notice and 53 for the text, where é
		// takes 2 and the check mark 3. BYE follows the body with no line end, so only the length
		// separates them.
		String frames = "IRO 8 1 1 ben Ben\r\nANS 8 OK\r\nMSG ben Ben 57\r\n"
				+ "Content-Type: text/x-msmsgscontrol\r\nTypingUser: ben\r\n\r\n\r\n"
				+ "MSG ben Ben 53\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nh\u00e9llo \u2713"
				+ "BYE ben\r\n";
		byte[] bytes = frames.getBytes("UTF-8");
		// The last 10 bytes are "BYE ben\r\n" (9) plus the check mark's final byte, so the first
		// write ends two bytes into the character.
		int cut = bytes.length - 10; // inside the check mark
		sb.getOutputStream().write(bytes, 0, cut);
		Phone.sleep(300);
		sb.getOutputStream().write(bytes, cut, bytes.length - cut);
		await(sb, "OUT"); // the last member left
		send(ns, "OUT"); // ends the session
		String buddies = "";
		for (int i = 0; i < msn.getBuddies().size(); i++) {
			MsnBuddy buddy = (MsnBuddy) msn.getBuddies().elementAt(i);
			buddies += buddy.getName() + " " + buddy.getValue() + " " + buddy.getStatus() + ", ";
		}
		// ben is on FL, AL and RL: 1 + 2 + 8 = 11. cat is only on FL, 1. eve has 0 after REM. fay,
		// only on RL, is no buddy.
		assertEquals("ben 11 2, cat 1 4, eve 0 5, ", buddies); // list bits (FL 1, AL 2, RL 8) and status
		assertEquals("ben : h\u00e9llo \u2713\n", msn.findConference(msn.findBuddy("ben")).getLog());
		server.close();
	}

	/** The phone's screen, or when drawn what the navigator draws of the form now, as RGB pixels. */
	private static int[] pixels(boolean drawn) {
		MutableImage screen = ((EmulatorContext) Phone.field(MIDletBridge.getMicroEmulator(), "emulatorContext"))
				.getDisplayComponent().getDisplayImage();
		int w = screen.getWidth(), h = screen.getHeight();
		int[] rgb = new int[w * h];
		if (drawn) {
			Image image = Image.createImage(w, h);
			Navigator.instance.paint(image.getGraphics());
			image.getRGB(rgb, 0, w, 0, 0, w, h);
		} else {
			screen.getRGB(rgb, 0, w, 0, 0, w, h);
		}
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	private static Socket accept(ServerSocket server) throws Exception {
		server.setSoTimeout(10000);
		Socket s = server.accept();
		s.setSoTimeout(10000);
		return s;
	}

	/** Fills in the account form for an MSN account and logs it in. */
	private static void login(String user, String password) {
		BaseForm form = Phone.waitForTitle("Login..");
		Phone.type(form, 0, user);
		Phone.type(form, 1, password);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // Msn
		Phone.press(Phone.FIRE);
		Phone.menu(1); // Login
	}

	/** Logs a user in over a plain socket, as another phone would. */
	private static Socket peer(String user) throws Exception {
		Socket s = new Socket("127.0.0.1", 1863);
		s.setSoTimeout(30000);
		send(s, "VER 1 MSNP2\r\nINF 2\r\nUSR 3 MD5 I " + user);
		// Field 4 of "USR 3 MD5 S <challenge>". Every peer's password is "secret".
		send(s, "USR 4 MD5 S " + md5(await(s, "USR 3").split(" ")[4] + "secret") + "\r\nCHG 5 NLN");
		await(s, "CHG 5");
		return s;
	}

	private static String md5(String text) throws Exception {
		// Signum 1 keeps the digest positive, and %032x restores leading zeros, giving 32 hex
		// digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private static void send(Socket s, String line) throws Exception {
		s.getOutputStream().write((line + "\r\n").getBytes("UTF-8"));
	}

	/** Sends a MSG line with its body (the line ends with the body's length in bytes). */
	private static void send(Socket s, String line, String body) throws Exception {
		byte[] b = body.getBytes("UTF-8");
		s.getOutputStream().write((line + " " + b.length + "\r\n" + body).getBytes("UTF-8"));
	}

	/** Reads lines (a MSG line with its body) until one that starts so comes. */
	private static String await(Socket s, String start) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		for (;;) {
			// At end of stream readLine returns null and startsWith throws, so a closed socket
			// ends the wait with an exception. Each byte becomes one char, which is enough for
			// these ASCII command lines.
			String line = in.readLine();
			if (line.startsWith("MSG ")) {
				// The body length is the line's last field, and the body is read whole before the
				// next line.
				byte[] body = new byte[Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1))];
				in.readFully(body);
				line += "\r\n" + new String(body, "UTF-8");
			}
			if (line.startsWith(start)) {
				return line;
			}
		}
	}

	/** The buddy list's row shows the status icon (compared by the colour in its middle). */
	private static void assertIcon(int row, String name) throws Exception {
		assertEquals(dot(Image.createImage("/com/fentalix/media/my/" + name + ".png")),
				dot((Image) Phone.field(Phone.waitForTitle("Buddy List").items.elementAt(row), "image")));
	}

	private static int dot(Image icon) {
		int[] rgb = new int[1];
		icon.getRGB(rgb, 0, 1, 6, 6, 1, 1);
		return rgb[0];
	}

	/** The text of the current form's popupImage or tooltip once it shows (within 10 s). */
	private static String waitFor(String name) {
		for (int i = 0; i < 100 && Phone.field(Navigator.instance.getCurrent(), name) == null; i++) {
			Phone.sleep(100);
		}
		return ((TextItem) Phone.field(Navigator.instance.getCurrent(), name)).getText();
	}

	/** Waits (within 30 s) until another form replaces this one. */
	private static void waitForNew(BaseForm form) {
		// Up to 300 × 100 ms, thirty seconds. The assert fails if the same form is still shown.
		for (int i = 0; i < 300 && Navigator.instance.getCurrent() == form; i++) {
			Phone.sleep(100);
		}
		assertTrue(Navigator.instance.getCurrent() != form);
	}

}
