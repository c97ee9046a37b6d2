package unnamed;

final class RetryConnectTask implements Runnable
{
    private RingtoneBrowser owner;

    RetryConnectTask(RingtoneBrowser game)
    {
	owner = null;
	owner = game;
    }

    public final void run()
    {
	try {
	    RingtoneBrowser.getNavigator(owner).resetState();
	    RingtoneBrowser.getNavigator(owner).setLoading(true);
	    RingtoneBrowser.getNavigator(owner).setCurrentForm(RingtoneBrowser.getMidlet(owner).fetchRingtones());
	} catch (Exception e) {
	    RingtoneBrowser.getNavigator(owner).getCurrentForm().showPopupImage("Please check Internet Settings..!!", null);
	}
    }
}
