package unnamed;

final class JokeLoader
 implements Runnable
{
	private MainMenu2 owner;

    JokeLoader(MainMenu2 mainmenu2)
    {
        owner = mainmenu2;
    }

    public final void run()
    {
        try
        {
            MainMenu2.getNavigator(owner).setBusy(true);
            MainMenu2.getNavigator(owner).setBusy(true);
            AppConfig.lastMessage="";
            
            MainMenu2.getNavigator(owner).showScreen(MainMenu2.getApp(owner).showFriendsList());
           

        }
        catch(Exception exception)
        {
        	MainMenu2.getNavigator(owner).setBusy(false);
        	MainMenu2.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
