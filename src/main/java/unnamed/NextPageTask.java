package unnamed;

/**
 * Reopens the wallpaper screen at the next page of wallpapers (AppConfig.filePage).
 */
final class NextPageTask extends OpenCategoryTask {
	/**
	 * Runs exactly as OpenCategoryTask, so AppConfig must already hold the next file page.
	 */
	NextPageTask(WallpaperScreen owner) {
		super(owner);
	}
}
