package platform

/** Records one throwable as suppressed by another; util.suppress.SuppressingThrowableHandler implements it. */
abstract class ThrowableSuppressor {
    /**
     * Attaches exception to cause's suppressed list; cause is left to be thrown.
     */
    abstract fun suppress(cause: Throwable, exception: Throwable)
}
