/*
 * Runs the step after a search result is chosen, reaching the result screen's navigator, MIDlet
 * and selected id through the static accessors of SearchResults.
 */
package unnamed;

/**
 * Opens the profile of the chosen search result, dating or matrimony by the mode.
 */
final class UpdateTask implements Runnable{
	private SearchResults searchResults;
	
	UpdateTask(SearchResults searchResults){
		this.searchResults = searchResults;
	}
	
	public final void run(){
		// The busy indicator is cleared before the profile screen is built and shown.
		SearchResults.getNavigator(searchResults).setBusy(false);
		
		if(SearchResults.getMidlet(searchResults).getSettings().isDatingMode()){
			SearchResults.getNavigator(searchResults).showScreen(SearchResults.getMidlet(searchResults).showDatingProfile(SearchResults.getSelectedId(searchResults)));
		}
		else{
			SearchResults.getNavigator(searchResults).showScreen(SearchResults.getMidlet(searchResults).showMatrimonyProfile(SearchResults.getSelectedId(searchResults)));
		}
	}
}
