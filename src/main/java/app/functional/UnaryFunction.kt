package app.functional

/**
 * An unary function, that takes a parameter and returns a result.
 */
interface UnaryFunction<P1, R> {

    /**
     * Applies this function to the given argument.
     *
     * @param input the function argument
     * @return the function result
     */
    fun apply(input: P1): R
}
