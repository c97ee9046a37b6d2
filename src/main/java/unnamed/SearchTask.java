package unnamed;

/**
 * Hides the loading indicator, marks the navigator as connecting and opens a new search screen.
 */
final class SearchTask implements Runnable{
	private MainMenu mainMenu;
	
	SearchTask(MainMenu mainMenu){
		this.mainMenu = mainMenu;
	}
	
	public final void run(){
	  MainMenu.getNavigator(mainMenu).setBusy(false);
	  MainMenu.getNavigator(mainMenu).setBusy(true);
	  MainMenu.getNavigator(mainMenu).showScreen(MainMenu.getMidlet(mainMenu).showSearchScreen(), 3);
	}
}
