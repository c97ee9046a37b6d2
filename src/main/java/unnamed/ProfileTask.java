/*
 * Closes the open menu and raises the busy indicator, then shows the dating profile for the user
 * id stored in settings.
 */
package unnamed;

final class ProfileTask implements Runnable
{
    private DatingMenu owner;

    ProfileTask(DatingMenu menu)
    {
        owner = menu;
    }

    public final void run()
    {
        DatingMenu.getNavigator(owner).closeMenu();
        DatingMenu.getNavigator(owner).setBusy(true);
        // The profile screen is built before showScreen is called, so the busy indicator stays up
        // while it is built.
        DatingMenu.getNavigator(owner).showScreen(DatingMenu.getMidlet(owner).showDatingProfile(DatingMenu.getMidlet(owner).getSettings().getUserId()));
    }
}
