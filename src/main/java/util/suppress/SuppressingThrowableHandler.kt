/*
 * Suppresses by adding the exception to the cause's suppressed list.
 */
package util.suppress

import platform.ThrowableSuppressor

open class SuppressingThrowableHandler : ThrowableSuppressor() {
    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
