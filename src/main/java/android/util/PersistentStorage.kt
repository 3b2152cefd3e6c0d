package android.util

import app.support.Cache
import app.support.Codec
import com.tencent.mmkv.MMKVStore
import java.lang.reflect.Type

/**
 * The app's persistent key-value store: values are turned into bytes by the installed codec
 * ([installCodec], done by the Application before first use) and kept in the MMKV store ([MMKVStore]), so they
 * survive app restarts. Writing null removes the key.
 */
object PersistentStorage : Cache {

    @Volatile
    private var codec: Codec? = null

    private fun codec(): Codec = checkNotNull(codec) { "PersistentStorage codec not installed" }

    /**
     * Installs the codec used for every value.
     */
    fun installCodec(codec: Codec) {
        this.codec = codec
    }

    override fun <T> get(key: String, type: Type): T? {
        val bytes = MMKVStore.getBytes(key) ?: return null
        return codec().decode<T>(bytes, type)
    }

    override fun <T> getOrDefault(key: String, type: Type, defaultValue: T): T = get(key, type) ?: defaultValue

    override fun put(key: String, value: Any?): Boolean {
        if (value == null) {
            return remove(key)
        }
        val bytes = codec().encode(value) ?: return remove(key)
        return MMKVStore.putBytes(key, bytes)
    }

    fun remove(key: String): Boolean = MMKVStore.remove(key)
}
