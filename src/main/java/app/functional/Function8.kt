/*
 * Declares an empty generic interface: eight parameter types, one result.
 */
package app.functional

interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R>
