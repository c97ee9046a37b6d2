package unnamed;

final class FetchTask implements Runnable {

    private MatrimonyMenu owner;

    FetchTask(MatrimonyMenu owner) {
        this.owner = owner;
    }

    /**
     * Closes the menu, shows the busy state, then opens the search screen.
     */
    public final void run() {
        owner.display.closeMenu();
         owner.display.setBusy(true);
         owner.display.showScreen(owner.midlet.showSearchScreen(),
         3);
    }
}
