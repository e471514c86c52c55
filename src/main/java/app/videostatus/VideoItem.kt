package app.videostatus

/**
 * Mutable holder; index starts at 1, not 0.
 */
class VideoItem {
    var url: String? = null
    var title: String? = null
    var description: String? = null
    var author: String? = null
    var date: String? = null
    var thumbnail: String? = null
    var index: Int = 1
}
