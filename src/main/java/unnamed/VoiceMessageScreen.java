/*
 * Records, replays and hands off a voice message together with a typed text. Start launches a
 * RecordThread, Stop ends recording or playback through stopActive, Play builds a Player over the
 * captured bytes, and Send starts a RequestThread once text is typed and nothing is active. The
 * recording and playing flags are the shared state that gates these actions. Package-level static
 * accessors let other classes read and set that state, the player, the record control, the buffer
 * and the audio format for a given screen.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so the player can clear the playing flag when playback ends.
 */
public final class VoiceMessageScreen extends BaseForm implements CommandHandler, PlayerListener {
    private MobiYard app = null;
    private Navigator display = null;
    /**
     * The form actually filled and displayed; callers get it through getForm.
     */
    private BaseForm form = null;
    private Command backCommand;
    private Command startCommand;
    private Command stopCommand;
    private Command sendCommand;
    private Command playCommand;
    private TextItem messageItem;
    private int state = 0;
    private Player player;
    private RecordControl recordControl;
    /**
     * Buffer the recording is written into; stopActive copies it into audioData after the commit.
     */
    private ByteArrayOutputStream recordBuffer;
    /**
     * Bytes of the last finished recording; null until a recording is stopped, which is what Play
     * checks.
     */
    private byte[] audioData = null;
    /**
     * encoding and format are set from outside through the static setters; at playback, format
     * decides the MIME type.
     */
    private String encoding = "";
    private String format = "";
    private boolean recording = false;
    private boolean playing = false;
    /**
     * Set once a recording has been committed; read through isRecorded.
     */
    private boolean recorded = false;

    public VoiceMessageScreen(MobiYard app, Navigator display) {
        this.app = app;
        this.display = display;
        this.form = new BaseForm();
        this.form.setTitle("Voice Messages");
        // Stop sits in the form's own command slot, apart from the entries in the Menu.
        this.stopCommand = new Command("Stop", 7, 1);
        this.form.setCommand(this.stopCommand);
        this.form.setListener(this);
        this.form.addItem(new TextItem(" "));
        this.messageItem = new TextItem();
        this.messageItem.setBoxed(true);
        this.messageItem.setSubText("Message : ", Navigator.labelStyle, new Integer(this.display.getWidth() / 2), 0);
        this.messageItem.setTextColor(0);
        this.messageItem.setInputMode(0);
        this.form.addItem(this.messageItem);
        ScrollForm menu = new ScrollForm();
        this.startCommand = new Command("", 4, 1);
        TextItem item;
        (item = new TextItem("Start")).setTextColor(0);
        item.setHighlighted(false);
        item.setCommand(this.startCommand);
        item.setListener(this);
        menu.addItem(item);
        this.playCommand = new Command("", 4, 1);
        (item = new TextItem("Play")).setTextColor(0);
        item.setHighlighted(false);
        item.setCommand(this.playCommand);
        item.setListener(this);
        menu.addItem(item);
        this.sendCommand = new Command("", 4, 1);
        (item = new TextItem("Send")).setTextColor(0);
        item.setHighlighted(false);
        item.setCommand(this.sendCommand);
        item.setListener(this);
        menu.addItem(item);
        // Back is an EXIT-type command placed inside the menu rather than on the softkey.
        this.backCommand = new Command("", 7, 1);
        (item = new TextItem("Back")).setTextColor(0);
        item.setHighlighted(false);
        item.setCommand(this.backCommand);
        item.setListener(this);
        menu.addItem(item);
        Command menuCommand = new Command(StringResources.translate("Menu"), 2, 1);
        this.form.setCommandButton(menuCommand, menu);
    }

    public final BaseForm getForm() {
        return this.form;
    }

    public final void onCommand(Command command, FormItem source) {
        // Each branch first calls System.gc() and closes the menu before it acts.
        if (command == this.backCommand) {
            System.gc();
            this.display.closeMenu();
            this.display.showScreen(this.app.showVoiceMessageMenu());
        } else if (command == this.startCommand) {
            // Recording runs on its own RecordThread, so the handler returns immediately.
            System.gc();
            this.display.closeMenu();
            (new RecordThread(this)).start();
        } else if (command == this.stopCommand) {
            System.gc();
            this.display.closeMenu();
            this.stopActive();
        } else {
            if (command == this.sendCommand) {
                System.gc();
                this.display.closeMenu();
                // Empty text is refused before the busy check, so Send with no text shows this
                // popup even while recording.
                if (this.messageItem.getText().equalsIgnoreCase("")) {
                    this.display.getCurrent().showPopupImage("Please type a message to send...!!!", null);
                    return;
                }

                // Sending is allowed only when neither recording nor playing; the request then
                // runs on a RequestThread.
                if (!this.recording && !this.playing) {
                    (new RequestThread(this)).start();
                } else {
                    this.display.getCurrent().showPopupImage("Press Stop before send...!!!", null);
                }
            } else if (command == this.playCommand) {
                System.gc();
                this.display.closeMenu();
                // Play is refused while recording. While already playing, it closes the old player
                // and starts over.
                if (this.recording) {
                    this.display.getCurrent().showPopupImage("Press Stop before play...!!!", null);
                    return;
                }

                if (this.audioData != null) {
                    this.display.getCurrent().showTooltip("Replay...");
                    ByteArrayInputStream stream = new ByteArrayInputStream(this.audioData);

                    try {
                        // The earlier player is closed first, so only one Player holds the audio
                        // at a time.
                        if (this.player != null) {
                            this.player.close();
                        }

                        // "amr" maps to "audio/amr"; any other format gets an x- prefix, so "wav"
                        // gives "audio/x-wav".
                        if (this.format.equals("amr")) {
                            this.player = Manager.createPlayer(stream, "audio/" + this.format);
                        } else {
                            this.player = Manager.createPlayer(stream, "audio/x-" + this.format);
                        }

                        this.player.realize();
                        VolumeControl volume;
                        // A Player need not offer VolumeControl, so a null result just skips
                        // setting the level. 100 is the top of its 0 to 100 range.
                        if ((volume = (VolumeControl)this.player.getControl("VolumeControl")) != null) {
                            volume.setLevel(100);
                        }

                        this.player.prefetch();
                        this.player.start();
                        // playing is set last, so an exception anywhere above leaves it false and
                        // reaches the popup below.
                        this.player.addPlayerListener(this);
                        this.playing = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.playing = false;
                        this.display.getCurrent().showTooltip("");
                        this.display.getCurrent().showPopupImage(e.toString(), null);
                    }
                } else {
                    this.display.getCurrent().showPopupImage("Please record audio message to play...!!!", null);
                }
            }

        }
    }

    /**
     * Ends whichever activity is running. For a recording it commits the RecordControl, copies the
     * buffer into audioData and releases the player; for playback it stops and releases the
     * player. When neither flag or both flags are set, it only shows a hint. Any exception is
     * shown as a popup.
     */
    private void stopActive() {
        try {
            if (this.recording && !this.playing) {
                // recording is cleared before the commit, so a failing commit still leaves the
                // screen out of the recording state.
                this.recording = false;
                this.recordControl.commit();
                this.audioData = this.recordBuffer.toByteArray();
                this.player.deallocate();
                this.player.close();
                this.recorded = true;
            } else if (!this.recording && this.playing) {
                this.display.getCurrent().showTooltip("");
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.playing = false;
            } else {
                this.display.getCurrent().showPopupImage("Please select start first...!!!", null);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            this.display.getCurrent().showPopupImage(e.toString(), null);
        }

    }

    /**
     * Clears playing when the player reports stopped or end of media; end of media also clears the
     * Replay tooltip.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (!event.equals("started") && event.equals("stopped")) {
            this.playing = false;
        }

        if (event.equals("endOfMedia")) {
            this.playing = false;
            this.display.getCurrent().showTooltip("");
        }

    }

    /**
     * Package-level static accessors over private state, each taking the screen as an argument.
     */
    static Navigator getNavigator(VoiceMessageScreen screen) {
        return screen.display;
    }

    static boolean isRecording(VoiceMessageScreen screen) {
        return screen.recording;
    }

    static void setRecording(VoiceMessageScreen screen, boolean recording) {
        screen.recording = recording;
    }

    static boolean isPlaying(VoiceMessageScreen screen) {
        return screen.playing;
    }

    static String getEncoding(VoiceMessageScreen screen) {
        return screen.encoding;
    }

    static void setEncoding(VoiceMessageScreen screen, String encoding) {
        screen.encoding = encoding;
    }

    static String getExtension(VoiceMessageScreen screen) {
        return screen.format;
    }

    static void setExtension(VoiceMessageScreen screen, String format) {
        screen.format = format;
    }

    static Player getPlayer(VoiceMessageScreen screen) {
        return screen.player;
    }

    static void setPlayer(VoiceMessageScreen screen, Player player) {
        screen.player = player;
    }

    static RecordControl getRecordControl(VoiceMessageScreen screen) {
        return screen.recordControl;
    }

    static void setRecordControl(VoiceMessageScreen screen, RecordControl recordControl) {
        screen.recordControl = recordControl;
    }

    static ByteArrayOutputStream getRecordBuffer(VoiceMessageScreen screen) {
        return screen.recordBuffer;
    }

    static void setRecordBuffer(VoiceMessageScreen screen, ByteArrayOutputStream recordBuffer) {
        screen.recordBuffer = recordBuffer;
    }

    /**
     * Runs the full stopActive, so it also stops playback when playback is the active state.
     */
    static void stopRecording(VoiceMessageScreen screen) {
        screen.stopActive();
    }

    static TextItem getMessageItem(VoiceMessageScreen screen) {
        return screen.messageItem;
    }

    static boolean isRecorded(VoiceMessageScreen screen) {
        return screen.recorded;
    }

    static byte[] getAudioData(VoiceMessageScreen screen) {
        return screen.audioData;
    }

    static BaseForm getForm(VoiceMessageScreen screen) {
        return screen.form;
    }

    static MobiYard getMidlet(VoiceMessageScreen screen) {
        return screen.app;
    }
}
