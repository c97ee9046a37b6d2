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
			JokesScreen.getNavigator(jokesScreen).clear();
			JokesScreen.getNavigator(jokesScreen).setLoading(true);
			JokesScreen.getNavigator(jokesScreen).show(JokesScreen.getMidlet(jokesScreen).getJokesScreen());
		}
		catch(Exception exception)
		{
			JokesScreen.getNavigator(jokesScreen).getCurrent().showMessage("Please check Internet Settings..!!", null);
		}
	}
}
