package unnamed;

final class ProfileTask implements Runnable
{
    private MainMenu owner;

    ProfileTask(MainMenu mainmenu)
    {
        owner = null;
        owner = mainmenu;
    }

    public final void run()
    {
        MainMenu.getNavigator(owner).closeMenu();
        MainMenu.getNavigator(owner).setBusy(true);
        MainMenu.getNavigator(owner).showScreen(MainMenu.getMidlet(owner).showProfile(MainMenu.getMidlet(owner).getSettings().getUserId()));
    }
}
