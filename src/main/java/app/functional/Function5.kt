/*
 * Declares an empty generic interface: five parameter types, one result.
 */
package app.functional

interface Function5<P1, P2, P3, P4, P5, R>
