/*
 * Opens the joke screen in Shayari mode on a background thread. It marks the navigator busy and
 * sets the shared feed type to "Shayari", so both joke requests send it as the page type and the
 * heading reads "Random Shayari". On failure it clears busy and shows a connection popup.
 */
package unnamed;

final class ShayariLoader
 implements Runnable
{
	private FeedsMenu owner;

    ShayariLoader(FeedsMenu menu)
    {
        owner = menu;
    }

    public final void run()
    {
        try
        {
            FeedsMenu.getNavigator(owner).setBusy(true);
            FeedsMenu.getNavigator(owner).setBusy(true);
            AppConfig.feedType="Shayari";
            
            FeedsMenu.getNavigator(owner).showScreen(FeedsMenu.getApp(owner).showJokeScreen());
           

        }
        catch(Exception exception)
        {
        	FeedsMenu.getNavigator(owner).setBusy(false);
        	FeedsMenu.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
