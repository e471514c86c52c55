/*
 * Declares an empty generic interface: seven parameter types, one result.
 */
package app.functional

interface Function7<P1, P2, P3, P4, P5, P6, P7, R>
