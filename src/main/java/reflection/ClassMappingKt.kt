/*
 * Maps a KClass to its boxed Java class, and wraps a Java Class back into a KClass.
 */
package reflection

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.jvm.javaObjectType

public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Reads the underlying Java class through ClassBasedDeclarationContainer; a KClass that
        // does not implement it throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val name = (this as ClassBasedDeclarationContainer).jClass as Class<T>
        // Reference types come back unchanged, and only primitive classes go through the name
        // lookup below.
        if (!name.isPrimitive) {
            return name
        }

        @Suppress("UNCHECKED_CAST")
        return when (name.name) {
            "boolean" -> Boolean::class.javaObjectType as Class<T>
            "char" -> Char::class.javaObjectType as Class<T>
            "byte" -> Byte::class.javaObjectType as Class<T>
            "short" -> Short::class.javaObjectType as Class<T>
            "int" -> Int::class.javaObjectType as Class<T>
            "float" -> Float::class.javaObjectType as Class<T>
            "long" -> Long::class.javaObjectType as Class<T>
            "double" -> Double::class.javaObjectType as Class<T>
            "void" -> Void::class.javaObjectType as Class<T>
            else -> name
        }
    }

/**
 * Reverse direction: wraps a Java class back into a KClass via Reflection.getOrCreateKotlinClass.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = (Reflection.getOrCreateKotlinClass(this) as KClass<T>)
