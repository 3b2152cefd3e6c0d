package android.os

import java.util.concurrent.ConcurrentHashMap

/**
 * System properties (android.os.SystemProperties, read by reflection), each read once per
 * process. A property that is unset or unreadable gives null.
 */
object SystemPropertyCache {

    private val values = ConcurrentHashMap<String, String>()

    private val getMethod by lazy {
        runCatching { Class.forName("android.os.SystemProperties").getMethod("get", String::class.java) }.getOrNull()
    }

    @JvmStatic
    fun getProperty(name: String): String? {
        values[name]?.let { return it.ifEmpty { null } }
        val value = runCatching { getMethod?.invoke(null, name) as String? }.getOrNull() ?: ""
        values[name] = value
        return value.ifEmpty { null }
    }
}
