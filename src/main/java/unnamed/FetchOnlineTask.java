/*
 * A Runnable that closes the menu, turns on the busy indicator, and shows the profile for the user
 * id in the midlet's settings, reaching all of these through the owning MatrimonyMenu's package
 * fields.
 */
package unnamed;

final class FetchOnlineTask  implements Runnable {
    
    private MatrimonyMenu owner;	

	FetchOnlineTask (MatrimonyMenu owner) {
	    this.owner = owner;
    }

	/**
	 * Shows the matrimony profile of the logged-in user.
	 */
	public final void run() {
        owner.display.closeMenu();
		owner.display.setBusy(true);
		owner.display.showScreen(owner.midlet.showMatrimonyProfile(owner.midlet.getSettings().getUserId()));
	}
}
