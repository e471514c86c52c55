/*
 * Declares an empty generic interface: ten parameter types, one result.
 */
package app.functional

interface Function10<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R>
