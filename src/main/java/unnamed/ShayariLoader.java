package unnamed;

final class ShayariLoader
 implements Runnable
{
	private MainMenu2 owner;

    ShayariLoader(MainMenu2 mainmenu2)
    {
        owner = mainmenu2;
    }

    public final void run()
    {
        try
        {
            MainMenu2.getNavigator(owner).setBusy(true);
            MainMenu2.getNavigator(owner).setBusy(true);
            AppConfig.lastMessage="Shayari";
            
            MainMenu2.getNavigator(owner).showScreen(MainMenu2.getApp(owner).showJokeScreen());
           

        }
        catch(Exception exception)
        {
        	MainMenu2.getNavigator(owner).setBusy(false);
        	MainMenu2.getNavigator(owner).getCurrent().showPopupImage("Please check Internet Settings..!!", null);
        }
    }
}
