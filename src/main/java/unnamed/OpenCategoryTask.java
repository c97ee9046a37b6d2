package unnamed;

/**
 * Reopens the wallpaper screen at the page and category WallpaperScreen has just set in
 * AppConfig (downloadCategory, categoryPage, filePage); the Next/Prev tasks are this same step.
 */
class OpenCategoryTask implements Runnable {
	private final WallpaperScreen owner;

	OpenCategoryTask(WallpaperScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		Navigator display = WallpaperScreen.getDisplay(owner);
		try {
			// Close the menu and raise the indicator before the screen is rebuilt.
			display.closeMenu();
			display.setBusy(true);
			display.showScreen(WallpaperScreen.getMidlet(owner).showWallpaperScreen());
		} catch (Exception e) {
			display.setBusy(false);
			// Nothing new became current, so the alert lands on the form that was showing.
			display.getCurrent().showPopupImage("Please check Internet Settings..!!", null);
		}
	}
}
