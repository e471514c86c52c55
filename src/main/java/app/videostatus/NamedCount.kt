package app.videostatus

/**
 * Mutable holder; itemType starts at 1, not 0.
 */
class NamedCount {
    var name: String? = null
    var itemType: Int = 1
}
