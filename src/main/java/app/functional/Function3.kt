/*
 * Declares an empty generic interface: three parameter types, one result.
 */
package app.functional

interface Function3<P1, P2, P3, R>
