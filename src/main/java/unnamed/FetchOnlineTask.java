package unnamed;

final class FetchOnlineTask  implements Runnable {
    
    private MainMenuScreen owner;	

	FetchOnlineTask (MainMenuScreen owner) {
	    this.owner = owner;
    }

	/**
	 * Shows the message screen for the last stored message from settings.
	 */
	public final void run() {
        owner.display.closeMenu();
		owner.display.setBusy(true);
		owner.display.showScreen(owner.midlet.showProfileScreen2(owner.midlet.getSettings().getUserId()));
	}
}
