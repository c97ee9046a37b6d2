package unnamed;

/**
 * Hides the loading indicator, shows it again and opens a new search screen.
 */
final class SearchTask implements Runnable{
	private DatingMenu menu;
	
	SearchTask(DatingMenu menu){
		this.menu = menu;
	}
	
	public final void run(){
	  // Off and then on again, so the indicator ends up on whichever state it was in.
	  DatingMenu.getNavigator(menu).setBusy(false);
	  DatingMenu.getNavigator(menu).setBusy(true);
	  DatingMenu.getNavigator(menu).showScreen(DatingMenu.getMidlet(menu).showSearchScreen(), 3);
	}
}
