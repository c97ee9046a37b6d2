package unnamed;

final class ContentLoadTask implements Runnable
{
    private MainMenu owner;

    ContentLoadTask(MainMenu mainmenu)
    {
        owner = null;
        owner = mainmenu;
    }

    public final void run()
    {
        MainMenu.getNavigator(owner).resetState();
        MainMenu.getNavigator(owner).setLoading(true);
        MainMenu.getNavigator(owner).setCurrentForm(MainMenu.getMidlet(owner).fetchContent(MainMenu.getMidlet(owner).getSettings().getDefaultUrl()));
    }
}
