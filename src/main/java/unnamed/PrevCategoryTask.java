package unnamed;

/**
 * Reopens the wallpaper screen at the previous page of categories (AppConfig.categoryPage).
 */
final class PrevCategoryTask extends OpenCategoryTask {
	PrevCategoryTask(WallpaperScreen owner) {
		// Runs exactly as OpenCategoryTask, so AppConfig must already hold the previous category
		// page.
		super(owner);
	}
}
