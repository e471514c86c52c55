/*
 * Checks small library helpers without Robolectric. closeFinally closes a Closeable and either
 * adds a close failure to a pending error as suppressed or throws it. javaObjectType and kotlin
 * convert between Kotlin and Java class objects.
 */
package com.zenvatia.mahadevstatus

import java.io.Closeable
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import reflection.javaObjectType
import reflection.kotlin
import util.io.closeFinally

class LibraryTest {
    @Test
    fun closeFinallyKeepsTheFirstErrorAndSuppressesTheCloseFailure() {
        val closeFailure = IOException("close")
        val failing = Closeable { throw closeFailure }
        val first = IllegalStateException("first")
        // With a pending error, the close failure is attached to it instead of being thrown.
        failing.closeFinally(first)
        assertArrayEquals(arrayOf<Throwable>(closeFailure), first.suppressed)
        // with no pending error the close failure itself is thrown; a null receiver does nothing
        assertSame(closeFailure, assertThrows(IOException::class.java) { failing.closeFinally(null) })
        (null as Closeable?).closeFinally(first)
        // Still one entry, since the null receiver added nothing.
        assertEquals(1, first.suppressed.size)
    }

    @Test
    fun javaObjectTypeBoxesPrimitivesAndKotlinWrapsJavaClasses() {
        // Each primitive maps to its boxed class, String maps to itself, and the void type maps to
        // Void.
        assertEquals(
            listOf(java.lang.Boolean::class.java, Character::class.java, java.lang.Byte::class.java, java.lang.Short::class.java,
                Integer::class.java, java.lang.Float::class.java, java.lang.Long::class.java, java.lang.Double::class.java,
                String::class.java, Void::class.java),
            listOf(Boolean::class.javaObjectType, Char::class.javaObjectType, Byte::class.javaObjectType, Short::class.javaObjectType,
                Int::class.javaObjectType, Float::class.javaObjectType, Long::class.javaObjectType, Double::class.javaObjectType,
                String::class.javaObjectType, Void.TYPE.kotlin.javaObjectType)
        )
        // kotlin turns a Java Class back into a KClass equal to the Kotlin literal.
        assertEquals(String::class, String::class.java.kotlin)
    }
}
