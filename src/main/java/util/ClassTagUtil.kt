package util

import kotlinx.reflect.Reflector

/**
 * Log tags and class names of objects.
 */
object ClassTagUtil {
    /**
     * The simple class name; anonymous and lambda classes, which have none, use the last part of
     * the binary name.
     */
    @JvmStatic
    fun tagOf(obj: Any): String = obj.javaClass.simpleName.ifEmpty { Reflector.simpleName(obj.javaClass.name) }

    @JvmStatic
    fun getTag(obj: Any): String = tagOf(obj)

    @JvmStatic
    fun getClassName(obj: Any): String = obj.javaClass.name
}
