/*
 * Declares an empty generic interface: six parameter types, one result.
 */
package app.functional

interface Function6<P1, P2, P3, P4, P5, P6, R>
