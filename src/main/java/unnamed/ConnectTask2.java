package unnamed;

/**
 * Next Category on the ringtone browser: reopens it at the next page of categories.
 */
final class ConnectTask2 implements Runnable
{
    private RingtoneBrowser owner;

    ConnectTask2(RingtoneBrowser owner)
    {
	this.owner = owner;
    }

    public final void run()
    {
	// showRingtoneBrowser() runs on this thread. Any exception clears the busy flag and shows a
	// popup, so the indicator is not left on.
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
