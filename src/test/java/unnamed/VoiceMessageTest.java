/*
 * Tests voice messages through the UI: creating, recording, playing and sending one, then reading
 * and deleting messages in an inbox. The portal script on port 80 serves all requests, and some
 * tests call its URLs directly through SyncMlHttp to seed or inspect data. Each test logs a user
 * in again from a new Login screen and opens Voice Messages from the hub. Helpers poll the current
 * form's private tooltip and popup fields and pick soft-key menu entries by their label, so the
 * tests do not depend on where an entry sits in the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fentalix.midlet.MobiYard;

/** Voice messages: create, record, play and send; the inbox, play and delete; portal and device stand-ins. */
public class VoiceMessageTest {
	/**
	 * Shared for the whole class because Phone.start starts the MIDlet only once per JVM.
	 */
	private static Navigator navigator;
	private static MobiYard midlet;

	@BeforeClass
	public static void startApp() {
		Phone.server(80, "portal_server.py", new String[0]);
		navigator = Phone.start();
		midlet = (MobiYard) org.microemu.MIDletBridge.getCurrentMIDlet();
	}

	/** Logs user in through a new Login screen and opens Voice Messages from the hub. */
	private static BaseForm voiceMenu(String user) {
		try {
			RecordStore.deleteRecordStore(AppConfig.loginStoreName);
		} catch (Exception none) {
		}
		navigator.showScreen(midlet.showLoginScreen());
		BaseForm form = navigator.getCurrent();
		Phone.type(form, 1, user);
		Phone.type(form, 3, "secret");
		Phone.fire(form, 10);
		Phone.fire(Phone.waitForTitle("SampleHub"), 6);
		return Phone.waitForTitle("Voice Messages");
	}

	/** Fires the menu entry at index (1 Create, 4 Inbox) and waits for the screen it opens. */
	private static BaseForm open(BaseForm form, int index) {
		// Returns the current form after at most 5 s even if it never changed, so a caller's title
		// check is what reports a failure.
		Phone.fire(form, index);
		for (int i = 0; i < 100 && navigator.getCurrent() == form; i++) {
			Phone.sleep(50);
		}
		return navigator.getCurrent();
	}

	/** Opens the left soft key's menu and chooses the entry labelled label. */
	private static void choose(String label) {
		// The left soft key fills the navigator's private menu form, which is then searched by
		// item text. index throws an AssertionError when the label is missing.
		Phone.press(Phone.LEFT_SOFT);
		ScrollForm menu = (ScrollForm) Phone.field(navigator, "menu");
		Phone.fire(menu, index(menu, label));
	}

	private static int index(BaseForm form, String text) {
		for (int i = 0; i < form.items.size(); i++) {
			if (text.equals(Phone.text(form, i))) {
				return i;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/**
	 * A null image means the item shows no icon. The inbox test uses this to tell a message with
	 * an attachment from one without.
	 */
	private static Object image(BaseForm form, int index) {
		return Phone.field(form.items.elementAt(index), "image");
	}

	/**
	 * Polls for up to 5 s. An expected text of "" matches a tooltip that has been cleared to an
	 * empty text, which is how the tests detect that playback ended.
	 */
	private static void waitForTooltip(String text) {
		for (int i = 0; i < 100; i++) {
			TextItem tip = (TextItem) Phone.field(navigator.getCurrent(), "tooltip");
			if (tip != null && text.equals(tip.getText())) {
				return;
			}
			Phone.sleep(50);
		}
		throw new AssertionError("no tooltip " + text);
	}

	/** Starts recording and waits for the countdown's first step; the encodings popup stays up. */
	private static void record() {
		// The first countdown step shows recordSeconds - 1; with recordSeconds = 10, for example,
		// it waits for "Recording : 9". Fire then closes the encodings popup while recording goes
		// on.
		choose("Start");
		waitForTooltip("Recording : " + (AppConfig.recordSeconds - 1));
		assertNotNull(Phone.popup());
		Phone.press(Phone.FIRE);
	}

	/** Sends the current screen's message to friend and returns the popup; the hub follows. */
	private static String sendTo(String friend) {
		// Returns the popup text, which is null if none shows within 5 s, and only after the app
		// has moved back to the hub.
		BaseForm friends = Phone.waitForTitle("Friends List");
		Phone.fire(friends, index(friends, friend));
		String popup = Phone.popup();
		Phone.waitForTitle("SampleHub");
		return popup;
	}

	@Test
	public void createRecordsPlaysAndSendsTheRecordingToAFriend() {
		BaseForm form = open(voiceMenu("alice"), 1);
		Phone.type(form, 1, "Hello Bob");
		record();
		// The right soft key stops recording; the screen then reports the voice as saved.
		Phone.press(Phone.RIGHT_SOFT);
		waitForTooltip("Voice Saved...!!!");
		VoiceMessageScreen screen = (VoiceMessageScreen) Phone.field(form, "commandListener");
		// More than 8000 bytes of audio shows that the recorder actually captured sound.
		assertTrue(VoiceMessageScreen.getAudioData(screen).length > 8000);
		choose("Play");
		// Playback first shows the replay tooltip and clears it when the player ends.
		waitForTooltip("Replay...");
		waitForTooltip("");
		choose("Send");
		assertEquals("Message Sent Successfully...!!! [Type:wav]", sendTo("bob"));
	}

	@Test
	public void sendAndPlayAreRefusedWithoutMessageOrRecordingAndWhileRecording() {
		// Send and Play are refused on an empty screen. The recording is stopped at the end so no
		// later test starts while one is running.
		BaseForm form = open(voiceMenu("alice"), 1);
		choose("Send");
		assertEquals("Please type a message to send...!!!", Phone.popup());
		Phone.press(Phone.FIRE);
		choose("Play");
		assertEquals("Please record audio message to play...!!!", Phone.popup());
		Phone.press(Phone.FIRE);
		Phone.type(form, 1, "Wait");
		record();
		choose("Send");
		assertEquals("Press Stop before send...!!!", Phone.popup());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		waitForTooltip("Voice Saved...!!!");
	}

	@Test
	public void playAgainClosesTheLastPlayerAndPlayWaitsForStopWhileRecording() {
		BaseForm form = open(voiceMenu("alice"), 1);
		record();
		Phone.press(Phone.RIGHT_SOFT);
		waitForTooltip("Voice Saved...!!!");
		VoiceMessageScreen screen = (VoiceMessageScreen) Phone.field(form, "commandListener");
		choose("Play");
		// A second Play must close the first player. A new recording must close the second player,
		// and Play is refused until Stop.
		Player first = VoiceMessageScreen.getPlayer(screen);
		choose("Play");
		assertEquals(Player.CLOSED, first.getState());
		waitForTooltip("");
		Player second = VoiceMessageScreen.getPlayer(screen);
		record();
		assertEquals(Player.CLOSED, second.getState());
		choose("Play");
		assertEquals("Press Stop before play...!!!", Phone.popup());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		waitForTooltip("Voice Saved...!!!");
	}

	@Test
	public void aRecordingThatCannotStartIsNotReportedSaved() {
		open(voiceMenu("alice"), 1);
		// Limits the reported encodings to amr only. The tooltip is checked again after 500 ms to
		// show that neither "Recording" nor "Voice Saved" replaced it. The property is cleared
		// afterwards so other tests see the default encodings.
		System.setProperty("audio.encodings", "encoding=amr");
		try {
			choose("Start");
			waitForTooltip("    Supported Type encoding=amr");
			Phone.sleep(500);
			waitForTooltip("    Supported Type encoding=amr");
		} finally {
			System.clearProperty("audio.encodings");
		}
	}

	@Test
	public void uploadCarriesTheRecordingAsBodyOnlyForAVoiceMessage() {
		voiceMenu("alice");
		// Opens the friends screen directly with a message, a voice flag, an extension and audio
		// bytes, without recording anything.
		navigator.showScreen(midlet.showFriendsScreen("Voice note", true, "wav", "RIFF-voice".getBytes(), null));
		assertEquals("Message Sent Successfully...!!! [Type:wav]", sendTo("carol"));
		navigator.showScreen(midlet.showFriendsScreen("Text note", false, "", null, null));
		assertEquals("Message Sent Successfully...!!! [Type:]", sendTo("carol"));
		// Reads the inbox of user id 3 straight from the portal. The test expects the later text
		// message at record 0 and the voice message at record 1.
		String inbox = SyncMlHttp.postText(AppConfig.inboxUrl + "3", "");
		// The answer is wrapped in PARSE and STATUS tags so that XmlUtil can pick out its record
		// elements.
		Vector records = XmlUtil.extractElements("<PARSE><STATUS>" + inbox + "</STATUS></PARSE>", "record");
		String text = records.elementAt(0).toString();
		String voice = records.elementAt(1).toString();
		assertEquals("Text note", XmlUtil.getTagContent(text, "message"));
		assertEquals("", XmlUtil.getTagContent(text, "path"));
		assertEquals("Voice note", XmlUtil.getTagContent(voice, "message"));
		String path = XmlUtil.getTagContent(voice, "path");
		assertTrue(path.endsWith(".wav"));
		// Fetching the stored path returns exactly the uploaded bytes, so only the voice message's
		// body became a file.
		assertEquals("RIFF-voice", SyncMlHttp.postText(AppConfig.baseUrl + path, ""));
	}

	@Test
	public void inboxListsTheUsersMessagesAndTheViewerPlaysIntroThenAttachment() {
		// Each inbox message takes two items, the sender and then a preview with "..." appended;
		// here that is carol at 1 and 2 and bob at 3 and 4.
		BaseForm inbox = open(voiceMenu("alice"), 4);
		assertEquals("Inbox:2", inbox.getTitle());
		assertEquals("carol", Phone.text(inbox, 1));
		assertNotNull(image(inbox, 2));
		assertEquals("bob", Phone.text(inbox, 3));
		assertEquals("Hi Alice, are we still on for dinner on ...", Phone.text(inbox, 4));
		assertNull(image(inbox, 4));
		// Firing a sender item opens that message in the viewer.
		BaseForm viewer = open(inbox, 1);
		assertEquals("Message Viewer", viewer.getTitle());
		assertEquals("From : carol", Phone.text(viewer, 1));
		assertEquals("Listen to this, it is my new song", Phone.text(viewer, 3));
		choose("Play");
		waitForTooltip("Playing voice message..!!");
		waitForTooltip("");
		// After playback ends, both players must be closed and the playing flag cleared.
		Object screen = Phone.field(viewer, "commandListener");
		assertEquals(Player.CLOSED, ((Player) Phone.field(screen, "voicePlayer")).getState());
		assertEquals(Player.CLOSED, ((Player) Phone.field(screen, "attachmentPlayer")).getState());
		assertEquals(Boolean.FALSE, Phone.field(screen, "playing"));
		choose("Back");
		assertSame(inbox, navigator.getCurrent());
	}

	@Test
	public void deleteRemovesTheMessageSoTheInboxNoLongerListsIt() {
		// Adds a text message through the upload URL directly, before the inbox is opened and
		// counted.
		SyncMlHttp.postText(AppConfig.uploadMessageUrl + "1&to=2&isvoice=false&msgext=&msg=Delete+me", "");
		BaseForm inbox = open(voiceMenu("bob"), 4);
		// One leading item plus two per message; for example, 5 items give (5 - 1) / 2 = 2
		// messages.
		int count = (inbox.items.size() - 1) / 2;
		assertEquals("Inbox:" + count, inbox.getTitle());
		BaseForm viewer = open(inbox, 1);
		String id = (String) Phone.field(Phone.field(viewer, "commandListener"), "messageId");
		choose("Delete");
		assertEquals("Message deleted successfully..!!", Phone.popup());
		// After a delete the app returns to the hub, so Voice Messages and then Inbox are opened
		// again to get a fresh list.
		inbox = open(open(Phone.waitForTitle("SampleHub"), 6), 4);
		assertEquals("Inbox:" + (count - 1), inbox.getTitle());
		// None of the listed records may still carry the deleted message's id element.
		Vector messages = (Vector) Phone.field(Phone.field(inbox, "commandListener"), "messages");
		for (int i = 0; i < messages.size(); i++) {
			assertTrue(messages.elementAt(i).toString().indexOf("<id>" + id + "</id>") < 0);
		}
	}

	@Test
	public void aDeleteThatFailsIsShownAndKeepsTheMessageOpen() {
		BaseForm viewer = open(open(voiceMenu("alice"), 4), 1);
		String url = AppConfig.deleteMessageUrl;
		// Nothing listens on port 1 of localhost, so the request fails. The finally block restores
		// the URL for the tests that follow.
		AppConfig.deleteMessageUrl = "http://127.0.0.1:1/deleteMessage.php?id=";
		try {
			choose("Delete");
			assertEquals("Message deleting failed..!!", Phone.popup());
		} finally {
			AppConfig.deleteMessageUrl = url;
		}
		assertSame(viewer, navigator.getCurrent());
		// After the failure the viewer stays shown and the navigator's busy flag is cleared.
		assertFalse(Navigator.busy);
	}

	@Test
	public void aMessageSentByOneUserAppearsInTheRecipientsInbox() {
		// A text-only message sent by alice is expected as the first entry of carol's inbox, with
		// "..." appended to its preview.
		BaseForm form = open(voiceMenu("alice"), 1);
		Phone.type(form, 1, "Match at six");
		choose("Send");
		assertEquals("Message Sent Successfully...!!! [Type:]", sendTo("carol"));
		BaseForm inbox = open(voiceMenu("carol"), 4);
		assertEquals("alice", Phone.text(inbox, 1));
		assertEquals("Match at six...", Phone.text(inbox, 2));
	}
}
