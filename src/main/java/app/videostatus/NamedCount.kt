package app.videostatus

/**
 * Mutable holder; count starts at 1, not 0.
 */
class NamedCount {
    var name: String? = null
    var count: Int = 1
}
