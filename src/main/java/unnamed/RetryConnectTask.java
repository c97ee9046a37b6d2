package unnamed;

/**
 * Next Rings on the ringtone browser: reopens it at the next page of ringtones.
 */
final class RetryConnectTask implements Runnable
{
    private RingtoneBrowser owner;

    RetryConnectTask(RingtoneBrowser owner)
    {
	this.owner = owner;
    }

    public final void run()
    {
	// The browser is built on this thread. Any exception turns the busy flag back off before the
	// popup, so the screen does not stay busy.
	try {
	    RingtoneBrowser.getNavigator(owner).closeMenu();
	    RingtoneBrowser.getNavigator(owner).setBusy(true);
	    RingtoneBrowser.getNavigator(owner).showScreen(RingtoneBrowser.getMidlet(owner).showRingtoneBrowser());
	} catch (Exception e) {
	    RingtoneBrowser.getNavigator(owner).setBusy(false);
	    RingtoneBrowser.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
	}
    }
}
