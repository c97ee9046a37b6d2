package unnamed;

/**
 * Hides the loading indicator, marks the navigator as connecting and opens a new search screen.
 */
final class RefreshTask implements Runnable{
	private MainMenu mainMenu;
	
	RefreshTask(MainMenu mainMenu){
		this.mainMenu = mainMenu;
	}
	
	public final void run(){
	  MainMenu.getNavigator(mainMenu).hideLoading();
	  MainMenu.getNavigator(mainMenu).setConnecting(true);
	  MainMenu.getNavigator(mainMenu).showScreen(MainMenu.getMidlet(mainMenu).showSearchScreen(), 3);
	}
}
