package unnamed;

/**
 * Reopens the wallpaper screen at the next page of categories (AppConfig.categoryPage).
 */
final class NextCategoryTask extends OpenCategoryTask {
	NextCategoryTask(WallpaperScreen owner) {
		// Runs exactly as OpenCategoryTask, so AppConfig must already hold the next category page.
		super(owner);
	}
}
