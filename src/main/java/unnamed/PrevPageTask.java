package unnamed;

/**
 * Reopens the wallpaper screen at the previous page of wallpapers (AppConfig.selectedIndex).
 */
final class PrevPageTask extends OpenCategoryTask {
	PrevPageTask(WallpaperScreen owner) {
		super(owner);
	}
}
