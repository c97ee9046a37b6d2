package unnamed;

/**
 * Reopens the wallpaper screen at the next page of wallpapers (AppConfig.selectedIndex).
 */
final class NextPageTask extends OpenCategoryTask {
	NextPageTask(WallpaperScreen owner) {
		super(owner);
	}
}
