package app.functional

/**
 * A functional interface for a function with two parameters.
 *
 * @param R function return type
 */
interface BinaryFunction<P1, P2, R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param a the first function argument
     * @param b the second function argument
     * @return the function result
     */
    fun apply(a: P1, b: P2): R
}
