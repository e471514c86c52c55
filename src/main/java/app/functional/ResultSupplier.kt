package app.functional

/**
 * A function that takes no arguments and returns a result.
 */
interface ResultSupplier<R> {
    /**
     * Gets a result.
     *
     * @return a result
     */
    operator fun invoke(): R
}
