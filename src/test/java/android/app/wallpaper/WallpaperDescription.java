package android.app.wallpaper;

/** Robolectric's WallpaperManager shadow names this Android 16 class, which SDK 35 lacks. */
public class WallpaperDescription {
}
