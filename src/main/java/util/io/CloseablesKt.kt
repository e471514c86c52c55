package util.io

import java.io.Closeable
import exceptions.ThrowableUtils

// Closes the receiver; a failure while closing is attached to the pending cause instead of replacing it.
internal inline fun Closeable?.closeFinally(cause: Throwable?): Unit = when {
    // A null receiver has nothing to close, so nothing happens.
    this == null -> {
    }
    // With no pending cause, a close failure propagates as the main exception.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // The close failure is recorded on the cause so the original error is not lost.
            ThrowableUtils.addSuppressed(cause, closeException)
        }
}
