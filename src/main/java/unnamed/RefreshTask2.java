package unnamed;

/**
 * Posted once matching search records are stored; it closes the menu and shows the search results.
 */
final class RefreshTask2
        implements Runnable {

    RefreshTask2(SearchRecordsTask parent) {
        this.parent = parent;
    }

    public final void run() {
        SearchScreen.getNavigator(parent.owner).closeMenu();
        SearchScreen.getNavigator(parent.owner).showScreen(SearchScreen.getMidlet(parent.owner).showSearchResults());
    }

    private SearchRecordsTask parent;
}
