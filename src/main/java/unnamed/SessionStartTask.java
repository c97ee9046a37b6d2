package unnamed;

/**
 * Runnable that closes popups, turns on the loading indicator and shows the browser screen; any
 * failure becomes an Internet Settings alert.
 * It serves Prev Category: the previous page of ringtone categories.
 */
final class SessionStartTask implements Runnable
{

	private RingtoneBrowser session;
	
	SessionStartTask(final RingtoneBrowser session)
	{
		this.session = session;
	}
	
	public final void run()
	{
		try
		{
			RingtoneBrowser.getNavigator(session).closeMenu();
			RingtoneBrowser.getNavigator(session).setBusy(true);
			RingtoneBrowser.getNavigator(session).showScreen(RingtoneBrowser.getMidlet(session).showRingtoneBrowser());
		}
		catch(Exception e)
		{
			RingtoneBrowser.getNavigator(session).getCurrent().showPopupImage("Please check Internet Settings..!!",null);
		}
	}
	
}
