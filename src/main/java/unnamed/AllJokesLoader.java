/*
 * Opens the joke screen in its default mode on a background thread. It marks the navigator busy,
 * clears the shared feed type and shows the screen the app builds. On any exception it clears busy
 * and shows a connection popup on the current screen.
 */
package unnamed;

/**
 * The feeds menu's Jokes: opens a random joke and the joke categories.
 */
final class AllJokesLoader
 implements Runnable
{
	private FeedsMenu owner;

    AllJokesLoader(FeedsMenu menu)
    {
        owner = menu;
    }

    public final void run()
    {
        try
        {
            FeedsMenu.getNavigator(owner).setBusy(true);
            FeedsMenu.getNavigator(owner).setBusy(true);
            // An empty feed type makes the joke screen request both feeds without a page type
            // parameter and title its random section "Joke".
            AppConfig.feedType="";
            
            FeedsMenu.getNavigator(owner).showScreen(FeedsMenu.getApp(owner).showJokeScreen());
           

        }
        catch(Exception exception)
        {
        	FeedsMenu.getNavigator(owner).setBusy(false);
        	FeedsMenu.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
