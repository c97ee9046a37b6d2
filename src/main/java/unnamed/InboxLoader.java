/*
 * Runnable that, on its own thread, closes the menu and shows the inbox screen the midlet builds;
 * any exception puts a settings popup on the navigator's current screen.
 */
package unnamed;

final class InboxLoader implements Runnable {
    private VoiceMessageMenu owner;

    InboxLoader(VoiceMessageMenu owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            VoiceMessageMenu.getNavigator(owner).closeMenu();
            VoiceMessageMenu.getNavigator(owner).showScreen(VoiceMessageMenu.getMidlet(owner).showInbox());
        } catch (Exception ex) {
            VoiceMessageMenu.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
