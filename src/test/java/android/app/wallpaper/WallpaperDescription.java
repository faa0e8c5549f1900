package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this API 36 class, which the SDK 35 runtime lacks;
 * without it WallpaperManager.getInstance fails in the Huawei screen's tests.
 */
public final class WallpaperDescription {
}
