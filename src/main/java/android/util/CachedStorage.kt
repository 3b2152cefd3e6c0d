/*
 * Holds objects in an in-memory map in front of PersistentStorage. Only set and removeObject also
 * write to PersistentStorage; put, remove and clearAll change the map alone. get reads only the
 * map, while getObjectOrLoad falls back to PersistentStorage and caches what it finds.
 */
package android.util

import app.support.Cache
import java.lang.reflect.Type

abstract class CachedStorage : Cache {

    operator fun set(key: String, obj: Any?) {
        // Null means delete, from both the map and PersistentStorage.
        if (obj == null) {
            removeObject(key)
        } else {
            loadedValues[key] = obj
            PersistentStorage.put(key, obj)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String, type: Type): T? = loadedValues[key] as T?

    fun remove(key: String): Any? = loadedValues.remove(key)

    open fun removeObject(key: String): Boolean {
        loadedValues -= key
        return PersistentStorage.remove(key)
    }

    override fun put(key: String, obj: Any?): Boolean {
        if (obj == null) {
            remove(key)
        } else {
            loadedValues[key] = obj
        }
        return true
    }

    open fun clearAll(): Boolean {
        loadedValues.clear()
        return true
    }

    private val loadedValues = HashMap<String, Any>()

    override fun <T> getOrDefault(key: String, type: Type, default: T): T = get(key, type) ?: default

    /**
     * A hit from PersistentStorage is copied into the map, so later get calls find it there.
     */
    fun getObjectOrLoad(key: String, type: Type): Any? = get<Any>(key, type) ?: PersistentStorage.get<Any>(key, type)?.also {
        loadedValues[key] = it
    }

    fun getObjectOrDefault(key: String, type: Type, default: Any?): Any? = getObjectOrLoad(key, type) ?: default

    companion object : CachedStorage()
}
