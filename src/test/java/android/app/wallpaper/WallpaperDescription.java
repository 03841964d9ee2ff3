// Test-only empty placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
// method signatures, so at SDK 35 any WallpaperManager call through the shadow throws NoClassDefFoundError
// without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
