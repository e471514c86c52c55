/*
 * Declares an empty generic interface: four parameter types, one result.
 */
package app.functional

interface Function4<P1, P2, P3, P4, R>
