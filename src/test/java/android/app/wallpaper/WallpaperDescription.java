package android.app.wallpaper;

/**
 * Placeholder on the test classpath only: Robolectric 4.18.1's WallpaperManager shadow names this
 * SDK 36 class, which the SDK 35 android-all lacks. This empty class lets the app's own wallpaper
 * code run in its host.
 */
public class WallpaperDescription {
}
