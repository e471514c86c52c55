package app.videostatus

/**
 * Mutable holder; itemType starts at 1, not 0.
 */
class VideoItem {
    var videoId: String? = null
    var title: String? = null
    var thumbnail: String? = null
    var videoUrl: String? = null
    var viewCount: String? = null
    var downloadCount: String? = null
    var itemType: Int = 1
}
