package unnamed;

/**
 * Reopens the wallpaper screen at the previous page of wallpapers (AppConfig.filePage).
 */
final class PrevPageTask extends OpenCategoryTask {
	PrevPageTask(WallpaperScreen owner) {
		// Runs exactly as OpenCategoryTask, so AppConfig must already hold the previous file page.
		super(owner);
	}
}
