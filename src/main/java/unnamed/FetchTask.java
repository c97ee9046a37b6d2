package unnamed;

final class FetchTask implements Runnable {

    private MainMenuScreen owner;

    FetchTask(MainMenuScreen owner) {
        this.owner = owner;
    }

    /**
     * Closes the menu, shows the busy state, then opens the home screen.
     */
    public final void run() {
        owner.display.closeMenu();
         owner.display.setBusy(true);
         owner.display.showScreen(owner.midlet.showSearchScreen(),
         3);
    }
}
