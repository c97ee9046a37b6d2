/*
 * Shows one received message, picked by id from a vector of XML records, on a form. The form has a
 * Menu popup offering Play (only with an attachment), Delete and Back, plus a Stop command when an
 * attachment exists. Playback is two-stage and shares the playing flag and two players.
 * playVoiceMessage starts a player on the fixed voice URL, and when that one ends, playerUpdate
 * starts a second player on the attachment path. If the first player cannot start, the attachment
 * plays directly. Delete posts to the server and then returns to the hub.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MessageViewer
        extends BaseForm
        implements CommandHandler, PlayerListener {

    /**
     * Scans every record; the message fields take their values from the last record that contains
     * the id tag.
     */
    public MessageViewer(MobiYard mobiyard, Navigator navigator, String s, Vector vector, BaseForm returnScreen) {
        midlet = mobiyard;
        controller = navigator;
        this.returnScreen = returnScreen;
        messageForm = new BaseForm();
        messageForm.setTitle("Message Viewer");
        messageForm.addItem(new TextItem(" "));
        for (int i = 0; i < vector.size(); i++) {
            String s1 = vector.elementAt(i).toString();
            // Matches the whole "<id>…</id>" tag as a substring, so id "1" matches "<id>1</id>"
            // but not "<id>12</id>".
            if (s1.indexOf((new StringBuffer()).append("<id>").append(s).append("</id>").
                    toString()) != -1) {
                try {
                    messageId = XmlUtil.getTagContent(s1, "id");
                    contact = XmlUtil.getTagContent(s1, "contact");
                    message = XmlUtil.getTagContent(s1, "message");
                    // Trimmed, so a path of only spaces counts as no attachment.
                    attachmentPath = XmlUtil.getTagContent(s1, "path").trim();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        try {
            if (attachmentPath.length() > 0) {
                // The attachment icon is shown only for a non-empty path; if the image fails to
                // load, the header simply has no icon.
                attachmentImage = Image.createImage("/images/attachment.jpg");
            } else {
                attachmentImage = null;
            }
        }
        catch (Exception exception1) {
        }
        TextItem textitem = new TextItem(attachmentImage, (new StringBuffer()).append("From : ").append(contact).toString());
        textitem.setTextColor(0);
        textitem.setAlign(2);
        // System face, bold style, medium size; the message body below uses plain style and small
        // size (size value 8).
        textitem.setFont(Font.getFont(0, 1, 0));
        textitem.setListener(this);
        messageForm.addItem(textitem);
        messageForm.addItem(new TextItem(" "));
        TextItem textitem1 = new TextItem(message);
        textitem1.setTextColor(0);
        textitem1.setAlign(2);
        textitem1.setFont(Font.getFont(0, 0, 8));
        textitem1.setListener(this);
        messageForm.addItem(textitem1);
        if (!attachmentPath.equalsIgnoreCase("")) {
            // Type 7 is Command.STOP; Stop is offered only when there is an attachment to play.
            stopCommand = new Command("Stop", 7, 1);
            messageForm.setCommand(stopCommand);
            messageForm.setListener(this);
        }
        // The ScrollForm is the popup menu opened by the Menu button.
        ScrollForm scrollform = new ScrollForm();
        if (!attachmentPath.equalsIgnoreCase("")) {
            // Menu commands have empty labels and are told apart in onCommand only by reference
            // identity.
            playCommand = new Command("", 4, 1);
            TextItem textitem2 = new TextItem("Play");
            textitem2.setTextColor(0);
            textitem2.setHighlighted(false);
            textitem2.setCommand(playCommand);
            textitem2.setListener(this);
            scrollform.addItem(textitem2);
        }
        deleteCommand = new Command("", 4, 1);
        TextItem textitem3 = new TextItem("Delete");
        textitem3.setTextColor(0);
        textitem3.setCommand(deleteCommand);
        textitem3.setListener(this);
        scrollform.addItem(textitem3);
        backCommand = new Command("", 4, 1);
        TextItem textitem4 = new TextItem("Back");
        textitem4.setTextColor(0);
        textitem4.setHighlighted(false);
        textitem4.setCommand(backCommand);
        textitem4.setListener(this);
        scrollform.addItem(textitem4);
        Command command = new Command(StringResources.translate("Menu"), 2, 1);
        messageForm.setCommandButton(command, scrollform);
        messageForm.setListener(this);
    }

    /**
     * Stop, Play and Delete each run in a new thread so media and network work stays off the
     * calling thread. Back stops playback inline, which shows the "select start first" popup when
     * nothing is playing, and then returns to the saved screen.
     */
    public final void onCommand(Command command, FormItem formitem) {
        if (command == stopCommand) {
            System.gc();
            controller.closeMenu();
            new StopPlaybackThread(this).start();
        } else if (command == playCommand) {
            System.gc();
            controller.closeMenu();
            new PlayMessageThread(this).start();
        } else if (command == deleteCommand) {
            System.gc();
            controller.closeMenu();
            new DeleteMessageThread(this).start();
        } else if (command == backCommand) {
            System.gc();
            controller.closeMenu();
            stopPlayback();
            controller.showScreen(returnScreen, 1);
        }
    }

    public final BaseForm getForm() {
        return messageForm;
    }

    /**
     * Each player is stopped, deallocated and closed in its own try, so a player that is null or
     * already closed does not prevent the other from being released.
     */
    private void stopPlayback() {
        try {
            if (playing) {
                controller.getCurrent().showTooltip("");
                try {
                    voicePlayer.stop();
                    voicePlayer.deallocate();
                    voicePlayer.close();
                } catch (Exception exception) {
                }
                try {
                    attachmentPlayer.stop();
                    attachmentPlayer.deallocate();
                    attachmentPlayer.close();
                } catch (Exception exception1) {
                }
                playing = false;
            } else {
                controller.getCurrent().showPopupImage("Please select start first...!!!", null);
            }
        } catch (Exception exception2) {
            System.out.println(exception2.toString());
        }
    }

    /**
     * The server is told the message id and attachment path. An empty reply counts as failure.
     */
    public final void deleteMessage() {
        try {
            controller.setBusy(true);
            String s = (new StringBuffer()).append(AppConfig.deleteMessageUrl).append(messageId).append("&path=").append(attachmentPath).toString();
            // postText answers "" when the request fails.
            if (SyncMlHttp.postText(s, "").length() == 0) {
                throw new Exception("no reply");
            }
            if (playing) {
                stopPlayback();
            }
            messageForm.clearCommands();
            controller.setBusy(false);
            controller.getCurrent().showPopupImage("Message deleted successfully..!!", null);
            // Busy is held for 2000 ms so the success popup is seen before the hub is shown.
            controller.setBusy(true);
            Thread.sleep(2000L);
            controller.setBusy(false);
            controller.showScreen(midlet.showHub(), 1);
        } catch (Exception exception) {
            // Any failure clears the busy flag and is shown; the message stays open.
            controller.setBusy(false);
            controller.getCurrent().showPopupImage("Message deleting failed..!!", null);
            return;
        }
    }

    /**
     * "stopped" and "endOfMedia" are the string values of PlayerListener.STOPPED and END_OF_MEDIA.
     */
    public final void playerUpdate(Player player, String s, Object obj) {
        if (s.equals("stopped")) {
            playing = false;
        }
        if (s.equals("endOfMedia")) {
            // A finished player is released; the next Play creates new ones.
            player.close();
            // The voice intro finished: continue with the attachment itself
            if (player == voicePlayer) {
                // playing stays true while the chain moves from the voice player to the attachment
                // player.
                startAttachmentPlayback();
                controller.setBusy(false);
            } else if (player == attachmentPlayer) {
                // Only the end of the attachment completes playback and clears the flag and
                // tooltip.
                playing = false;
                controller.getCurrent().showTooltip("");
            }
        }
    }

    /**
     * Streams the attachment from baseUrl + attachmentPath at full volume (level 100) when a
     * VolumeControl exists. Any failure resets playing and shows a tooltip instead of throwing.
     */
    private void startAttachmentPlayback() {
        try {
            controller.setBusy(true);
            String s = (new StringBuffer()).append(AppConfig.baseUrl).append(attachmentPath).toString();
            attachmentPlayer = Manager.createPlayer(s);
            attachmentPlayer.realize();
            VolumeControl volumecontrol = (VolumeControl) attachmentPlayer.getControl("VolumeControl");
            if (volumecontrol != null) {
                volumecontrol.setLevel(100);
            }
            attachmentPlayer.prefetch();
            attachmentPlayer.start();
            attachmentPlayer.addPlayerListener(this);
            controller.setBusy(false);
        } catch (Exception exception) {
            playing = false;
            controller.setBusy(false);
            controller.getCurrent().showTooltip("Enable to connect to msg...!! Try again..!!");
        }
    }

    /**
     * Static entry points used by the helper threads to reach this viewer's playback.
     */
    static void stopPlaybackFor(MessageViewer messageviewer) {
        messageviewer.stopPlayback();
    }

    /**
     * The playing flag guards against a second start: pressing Play while it is set only shows a
     * popup.
     */
    static void playVoiceMessage(MessageViewer messageviewer) {
        try {
            if (!messageviewer.playing) {
                messageviewer.controller.getCurrent().showTooltip("Playing voice message..!!");
                // Set before the start, so a failed fallback attachment start clears it again.
                messageviewer.playing = true;
                try {
                    messageviewer.controller.setBusy(true);
                    // The first stage always plays the fixed AppConfig.voiceAdUrl, not the
                    // message's own path.
                    messageviewer.voicePlayer = Manager.createPlayer(AppConfig.voiceAdUrl);
                    messageviewer.voicePlayer.realize();
                    VolumeControl volumecontrol = (VolumeControl) messageviewer.voicePlayer.getControl("VolumeControl");
                    if (volumecontrol != null) {
                        volumecontrol.setLevel(100);
                    }
                    messageviewer.voicePlayer.prefetch();
                    messageviewer.voicePlayer.start();
                    messageviewer.voicePlayer.addPlayerListener(messageviewer);
                    messageviewer.controller.setBusy(false);
                } catch (Exception exception1) {
                    messageviewer.controller.setBusy(false);
                    // If the voice player cannot be created or started, playback falls through to
                    // the attachment.
                    messageviewer.startAttachmentPlayback();
                }
            } else {
                messageviewer.controller.getCurrent().showPopupImage("Player already running..!!", null);
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    private MobiYard midlet;
    private Navigator controller;
    private BaseForm messageForm;
    private BaseForm returnScreen;
    private Command stopCommand;
    private Command playCommand;
    private Command deleteCommand;
    private Command backCommand;
    private String messageId;
    private String contact;
    private String message;
    /**
     * Trimmed path from the record; empty means no attachment, and it also decides whether Play
     * and Stop exist.
     */
    private String attachmentPath;
    private Player attachmentPlayer;
    private Player voicePlayer;
    /**
     * Shared by the play, stop and listener paths; true from the start of playVoiceMessage until
     * stop, a failed attachment start, or the attachment's end of media.
     */
    private boolean playing;
    private Image attachmentImage;
}
