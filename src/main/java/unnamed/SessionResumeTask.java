package unnamed;

/**
 * Runnable that closes popups, turns on the loading indicator and shows the browser screen; any
 * failure becomes an Internet Settings alert.
 */
final class SessionResumeTask implements Runnable
{

	private RingtoneBrowser session;
	
	SessionResumeTask(final RingtoneBrowser session)
	{
		this.session = session;
	}
	
	public final void run()
	{
		try
		{
			RingtoneBrowser.getNavigator(session).closePopups();
			RingtoneBrowser.getNavigator(session).setLoading(true);
			RingtoneBrowser.getNavigator(session).show(RingtoneBrowser.getMidlet(session).getBrowserScreen());
		}
		catch(Exception e)
		{
			RingtoneBrowser.getNavigator(session).getAlert().showMessage("Please check Internet Settings..!!",null);
		}
	}
	
}
