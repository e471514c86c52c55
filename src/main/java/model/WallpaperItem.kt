package model

/** Element type of AppConfig.wallpaperList; nothing reads its members. */
class WallpaperItem
