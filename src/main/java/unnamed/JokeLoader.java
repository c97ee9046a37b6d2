/*
 * Runs on a background thread. It marks the navigator busy, clears the shared feed type and shows
 * the cricket news screen the app builds. On any exception it clears busy and shows a connection
 * popup on the current screen.
 */
package unnamed;

/**
 * The feeds menu's Cricket News: opens the cricket news list.
 */
final class JokeLoader
 implements Runnable
{
	private FeedsMenu owner;

    JokeLoader(FeedsMenu menu)
    {
        owner = menu;
    }

    public final void run()
    {
        try
        {
            FeedsMenu.getNavigator(owner).setBusy(true);
            FeedsMenu.getNavigator(owner).setBusy(true);
            AppConfig.feedType="";
            
            FeedsMenu.getNavigator(owner).showScreen(FeedsMenu.getApp(owner).showCricketNews());
           

        }
        catch(Exception exception)
        {
        	FeedsMenu.getNavigator(owner).setBusy(false);
        	FeedsMenu.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
