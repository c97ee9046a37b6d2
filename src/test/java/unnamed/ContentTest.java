package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fentalix.midlet.MobiYard;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** RSS Feeds (cricket news, jokes, SMS, shayari), ringtones and wallpapers against the portal stand-in. */
public class ContentTest {
	private static final String PORTAL = "http://www.content-portal.example/portal/download/files/";
	private static final String SORRY = "Sorry, There is no Files to Download in This Category yet!!";
	/**
	 * Read when the class loads and put back after every test, so a proxy set by serve never
	 * reaches the next test.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();
	private static Navigator navigator;
	private static MobiYard midlet;
	private static HttpServer server;

	@BeforeClass
	public static void startApp() {
		// Started once for the whole class; every test shares this app and navigator.
		Phone.server(80, "portal_server.py", new String[0]);
		navigator = Phone.start();
		midlet = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
	}

	/** Each test starts, as the app does, at the first pages of all files. */
	@Before
	public void firstPages() {
		// These settings are static and outlive a test, so paging left by one test would move
		// where the next one starts.
		AppConfig.categoryPage = 0;
		AppConfig.filePage = 0;
		AppConfig.downloadCategory = "";
	}

	@After
	public void standIn() {
		// Put back before the server stops, so no request is routed to a stopped server.
		ProxySelector.setDefault(DIRECT);
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * Answers the requests for the paths of replies (path to XML) from this test, through a proxy
	 * that the phone's HTTP takes for those paths alone; the others still reach the stand-in.
	 */
	private static void serve(final Hashtable replies) throws Exception {
		// Port 0 takes any free port; the proxy reads the real one back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A path missing from replies would give null here and fail, but the selector only
				// routes paths that are in replies.
				byte[] body = ((String) replies.get(exchange.getRequestURI().getPath())).getBytes("US-ASCII");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Matched on the path alone, so a request to any host with that path is answered
				// from replies.
				return Collections.singletonList(replies.containsKey(uri.getPath()) ? new Proxy(Proxy.Type.HTTP, server.getAddress()) : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
			}
		});
	}

	/** The index of the first (or the last) item showing text, -1 if none. */
	private static int find(BaseForm form, String text, boolean last) {
		int found = -1;
		// Stops at the first match unless last is set; then it scans every item and keeps the last
		// match.
		for (int i = 0; i < form.items.size() && (last || found < 0); i++) {
			if (text.equals(Phone.text(form, i))) {
				found = i;
			}
		}
		return found;
	}

	/** Fires the item showing text (or the last such) and waits for the screen its task shows. */
	private static BaseForm open(String text, boolean last) {
		BaseForm form = navigator.getCurrent();
		int index = find(form, text, last);
		assertTrue(text + " on " + form.getTitle(), index >= 0);
		Phone.fire(form, index);
		// Waits at most 200 × 50 ms, 10 seconds, for the current screen to change.
		for (int i = 0; i < 200 && navigator.getCurrent() == form; i++) {
			Phone.sleep(50);
		}
		assertNotSame(form, navigator.getCurrent());
		return navigator.getCurrent();
	}

	private static String request(BaseForm form, String text) {
		int before = Phone.requests.size();
		Phone.fire(form, find(form, text, false));
		// Waits at most 100 × 50 ms, 5 seconds; if no request is recorded, the previous last
		// request is returned.
		for (int i = 0; i < 100 && Phone.requests.size() == before; i++) {
			Phone.sleep(50);
		}
		return (String) Phone.requests.lastElement();
	}

	@Test
	public void cricketNewsHandsAStoryLinkToThePlatformAndBackGoesToTheFeedsAndHome() {
		navigator.showScreen(midlet.showFeedsMenu());
		BaseForm news = open("Cricket News", false);
		assertEquals("Friends List", news.getTitle());
		assertEquals("http://www.portal.example/app/cricketStory.php?id=2", request(news, "Rain washes out the second day at Lord's"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("RSS Feeds");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
	}

	@Test
	public void eachFeedShowsARandomItemOfItsKindWithNextAndItsCategories() {
		String[][] feeds = {{"Jokes", "Joke", "", "Santa Banta"}, {"Kool SMS", "Sms", "Sms", "Good Morning"},
				{"Sher-O-Shayari", "Shayari", "Shayari", "Zindagi"}};
		for (int i = 0; i < feeds.length; i++) {
			navigator.showScreen(midlet.showFeedsMenu());
			BaseForm random = open(feeds[i][0], false);
			// Jokes sets an empty feed type; the other two are named after their kind.
			assertEquals(feeds[i][2], AppConfig.feedType);
			assertEquals("*~*Random " + feeds[i][1] + "*~*", Phone.text(random, 0));
			assertTrue(find(random, "You can also view " + feeds[i][2] + " by categories below:", false) > 1);
			assertTrue(find(random, feeds[i][3], false) > 0);
			assertEquals("*~*Random " + feeds[i][1] + "*~*", Phone.text(open("Next", false), 0));
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitForTitle("RSS Feeds");
		}
	}

	@Test
	public void aCategoryListsItsItemsLineByLineAndNextReloadsIt() {
		navigator.showScreen(midlet.showFeedsMenu());
		open("Jokes", false);
		BaseForm list = open("School Days", false);
		String[] lines = {" ", "Teacher: Where is your homework?", "Student: The dog ate it.", "Teacher: You have no dog.",
				"Student: It was a stray, sir.", " ", "Teacher: Name two days that start with T.", "Student: Today and Tomorrow.", " ", "Next"};
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i], Phone.text(list, i));
		}
		assertEquals(lines[1], Phone.text(open("Next", false), 1));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("*~*Random Joke*~*", Phone.text(Phone.waitForTitle("Incredible Jokes For You"), 0));
	}

	/**
	 * An item of 51 lines whose last line has no closing break shows whole, on the random screen
	 * (with a second random item after it and one Next) and on its category's screen.
	 */
	@Test
	public void anItemOfManyLinesWithoutAClosingBreakAndSeveralRandomItemsShowInFull() throws Exception {
		StringBuffer item = new StringBuffer("<item><title>Line 1");
		for (int i = 2; i <= 51; i++) {
			item.append("<br>Line ").append(i);
		}
		item.append("</title></item>");
		Hashtable replies = new Hashtable();
		// The 51 lines fill items 1 to 51, so with one item between them the second random item
		// lands at 53.
		replies.put("/portal/jokesRandom.php", item + "<item><title>Short one</title></item>");
		replies.put("/app/jokes2.php", item.toString());
		serve(replies);
		navigator.showScreen(midlet.showFeedsMenu());
		BaseForm random = open("Jokes", false);
		BaseForm list = open("School Days", false);
		for (int i = 1; i <= 51; i++) {
			assertEquals("Line " + i, Phone.text(random, i));
			assertEquals("Line " + i, Phone.text(list, i));
		}
		assertEquals("Short one", Phone.text(random, 53));
		// The first and the last Next being the same item means the screen shows exactly one Next.
		assertEquals(find(random, "Next", false), find(random, "Next", true));
		assertEquals("Next", Phone.text(list, 53));
	}

	/**
	 * Pages files and categories of a download screen, opens a category from the second page of
	 * files (its first files show), hands a file's link to the platform, shows an empty category,
	 * and goes Back to the hub, from which the screen opens at its first pages again.
	 */
	private static void browse(String hubItem, String[] files, String category, String empty, String link) {
		BaseForm form = navigator.getCurrent();
		assertEquals(files[0], Phone.text(form, 1));
		assertEquals(files[1], Phone.text(open("Next", false), 1));
		assertEquals(files[0], Phone.text(open("Prev", false), 1));
		// The last Next or Prev pages the categories, and the first pages the files, which come
		// before them.
		assertTrue(find(open("Next", true), empty, false) > 0);
		assertTrue(find(open("Prev", true), category, false) > 0);
		assertEquals(files[1], Phone.text(open("Next", false), 1));
		form = open(category, false);
		assertEquals(files[2], Phone.text(form, 1));
		assertEquals(link, request(form, files[2]));
		// The empty category is on the second page of categories, so that page is shown first.
		open("Next", true);
		assertEquals(SORRY, Phone.text(open(empty, false), 1));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForTitle("SampleHub");
		// Opening again from the hub has to start at the first pages, not where the browsing
		// stopped.
		form = open(hubItem, false);
		assertEquals(files[0], Phone.text(form, 1));
		assertTrue(find(form, category, false) > 0);
	}

	@Test
	public void ringtonesPageOpenCategoriesAndHandTheirFilesToThePlatform() {
		navigator.showScreen(midlet.showRingtoneBrowser());
		browse("Download Ringtones", new String[] {"Tujhe Dekha To", "Kajra Re", "Fur Elise"}, "Classic Tunes (3)",
				"Devotional (0)", PORTAL + "classic/fur-elise.mid");
	}

	@Test
	public void wallpapersPageOpenCategoriesAndHandTheirFilesToThePlatform() {
		navigator.showScreen(midlet.showWallpaperScreen());
		browse("Download Wallpapers", new String[] {"Sunrise", "Lotus", "Red Racer"}, "Cars (3)", "Festivals (0)",
				"http://www.content.example/app/download/files/cars/red-racer.png");
	}
}
