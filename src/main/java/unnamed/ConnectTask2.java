package unnamed;

final class ConnectTask2 implements Runnable
{
    private RingtoneBrowser owner;

    ConnectTask2(RingtoneBrowser game)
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
