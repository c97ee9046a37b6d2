package unnamed;

/**
 * Opens the inbox off the UI thread; failures show a connection popup.
 */
final class InboxLoader implements Runnable {
    private VoiceMessageMenu owner;

    InboxLoader(VoiceMessageMenu owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            VoiceMessageMenu.getNavigator(owner).resetState();
            VoiceMessageMenu.getNavigator(owner).setScreen(VoiceMessageMenu.getMidlet(owner).getInboxScreen());
        } catch (Exception ex) {
            VoiceMessageMenu.getNavigator(owner).getPopup().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
