/*
 * Uploads one message from the friends screen to a recipient on its own thread. It builds a single
 * query URL and posts either the recorded audio or an empty text body. It then reports the
 * outcome, holds the busy state for seven seconds, and returns to the hub.
 */
package unnamed;

final class MessageSenderThread extends Thread {

    private FriendsScreen owner;
    private final String recipient;

    MessageSenderThread(FriendsScreen owner, String recipient) {
        this.owner = owner;
        this.recipient = recipient;
    }

    public final void run() {
        try {
            FriendsScreen.getNavigator(owner).getCurrent().showTooltip("Sending Message...");
            FriendsScreen.getNavigator(owner).setBusy(true);
            // Every value is concatenated into the query unescaped except that spaces become '+',
            // so the message "hi there" is sent as "hi+there".
            String url = (AppConfig.uploadMessageUrl + FriendsScreen.getMidlet(owner).getSettings().getUserId() + "&to=" + recipient + "&isvoice=" + FriendsScreen.isVoice(owner) + "&msgext=" + FriendsScreen.getExtension(owner) + "&msg=" + FriendsScreen.getMessage(owner)).replace(' ', '+');
            String reply;
            // A voice message sends the recording as the body; otherwise an empty
            // text body is posted.
            if (FriendsScreen.isVoice(owner)) {
                reply = SyncMlHttp.postBytes(url, FriendsScreen.getAudioData(owner));
            } else {
                reply = SyncMlHttp.postText(url, "");
            }
            FriendsScreen.getNavigator(owner).setBusy(false);
            FriendsScreen.getMainScreen(owner).clearCommands();
            // Success is judged only by the reply containing "Received Ok" anywhere.
            if (reply.indexOf("Received Ok") != -1) {
                FriendsScreen.getNavigator(owner).getCurrent().showPopupImage("Message Sent Successfully...!!! [Type:" + FriendsScreen.getExtension(owner) + "]", null);
            } else {
                FriendsScreen.getNavigator(owner).getCurrent().showPopupImage("Message Sending Failed...!!!", null);
            }
            // The busy state is held during the 7000 ms pause so the result popup stays on screen
            // before the tooltip is cleared.
            FriendsScreen.getNavigator(owner).setBusy(true);
            Thread.sleep(7000L);
            FriendsScreen.getNavigator(owner).getCurrent().showTooltip("");
            FriendsScreen.getNavigator(owner).setBusy(false);
            FriendsScreen.getNavigator(owner).showScreen(FriendsScreen.getMidlet(owner).showHub());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
