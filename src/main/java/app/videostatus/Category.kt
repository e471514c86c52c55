package app.videostatus

/**
 * Mutable holder; position starts at 1, not 0.
 */
class Category {
    var name: String? = null
    var position: Int = 1
}
