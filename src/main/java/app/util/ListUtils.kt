/*
 * Null-safe collection helpers, static for Java callers.
 */
package app.util

object ListUtils {

    @JvmStatic
    fun isNotEmpty(collection: Collection<*>?): Boolean = !collection.isNullOrEmpty()

    /**
     * A null list or an out-of-range index gives null.
     */
    @JvmStatic
    fun <T> getOrNull(list: List<T>?, index: Int): T? = list?.getOrNull(index)
}
