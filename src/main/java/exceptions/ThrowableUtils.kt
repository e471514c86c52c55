package exceptions

import platform.ThrowableSuppressor
import util.suppress.SuppressingThrowableHandler

/** Entry point of closeFinally: the cause stays the thrown error, the exception rides along as suppressed. */
object ThrowableUtils {
    /**
     * One handler instance serves every caller.
     */
    private val suppressor: ThrowableSuppressor = SuppressingThrowableHandler()

    @JvmStatic
    fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The order matters: exception is attached to cause.
        suppressor.suppress(cause, exception)
    }
}
