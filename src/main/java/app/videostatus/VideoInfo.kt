package app.videostatus

/**
 * Mutable holder; itemType starts at 1, not 0.
 */
class VideoInfo {
    var title: String? = null
    var subtitle: String? = null
    var link: String? = null
    var thumbnail: String? = null
    var duration: String? = null
    var itemType: Int = 1
}
