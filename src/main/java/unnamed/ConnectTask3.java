package unnamed;

final class ConnectTask3 implements Runnable
{

	private JokesScreen jokesScreen;

	ConnectTask3(JokesScreen jokesScreen)
	{
		this.jokesScreen = jokesScreen;
	}

	public final void run()
	{
		try
		{
			JokesScreen.getNavigator(jokesScreen).closeMenu();
			JokesScreen.getNavigator(jokesScreen).setBusy(true);
			JokesScreen.getNavigator(jokesScreen).showScreen(JokesScreen.getMidlet(jokesScreen).showJokesScreen());
		}
		catch(Exception exception)
		{
			JokesScreen.getNavigator(jokesScreen).setBusy(false);
			JokesScreen.getNavigator(jokesScreen).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
		}
	}
}
