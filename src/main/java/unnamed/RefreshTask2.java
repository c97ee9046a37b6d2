package unnamed;

/**
 * Posted once matching search records are stored; it closes the menu and shows the start screen.
 */
final class RefreshTask2
        implements Runnable {

    RefreshTask2(SearchRecordsTask searchrecordstask) {
        this.parent = searchrecordstask;
    }

    public final void run() {
        SearchScreen.getNavigator(parent.owner).dismissMenu();
        SearchScreen.getNavigator(parent.owner).show(SearchScreen.getMidlet(parent.owner).getStartScreen());
    }

    private SearchRecordsTask parent;
}
