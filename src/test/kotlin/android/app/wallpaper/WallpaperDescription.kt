package android.app.wallpaper

/**
 * Test-only stand-in for an Android 16 (API 36) class that android-all 35 lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in method signatures, so without it WallpaperManager cannot load on SDK 35.
 */
class WallpaperDescription
