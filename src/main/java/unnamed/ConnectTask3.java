/*
 * Runs off the UI thread: closes the menu, sets the navigator busy and shows a newly built joke
 * category screen. On any exception it clears busy and pops a connection hint on the current
 * screen.
 */
package unnamed;

/**
 * Next on a joke category: reopens the category screen.
 */
final class ConnectTask3 implements Runnable
{

	private JokeCategoryScreen jokesScreen;

	ConnectTask3(JokeCategoryScreen jokesScreen)
	{
		this.jokesScreen = jokesScreen;
	}

	public final void run()
	{
		try
		{
			JokeCategoryScreen.getNavigator(jokesScreen).closeMenu();
			JokeCategoryScreen.getNavigator(jokesScreen).setBusy(true);
			JokeCategoryScreen.getNavigator(jokesScreen).showScreen(JokeCategoryScreen.getMidlet(jokesScreen).showJokeCategoryScreen());
		}
		catch(Exception exception)
		{
			JokeCategoryScreen.getNavigator(jokesScreen).setBusy(false);
			JokeCategoryScreen.getNavigator(jokesScreen).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
		}
	}
}
