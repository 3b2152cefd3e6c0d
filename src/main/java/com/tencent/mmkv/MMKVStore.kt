package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * The MMKV key-value storage the app keeps its settings in. MMKV's native library is not
 * available here, so the values are kept as files: one file per key under files/mmkv, its name
 * the hex form of the key. [initialize] must be called once (Application start) before use.
 */
object MMKVStore {

    @Volatile
    private var rootDir: File? = null

    private val lock = Any()

    /**
     * Initialises the storage in the app's files dir and returns its root directory.
     */
    @JvmStatic
    fun initialize(context: Context): String {
        val dir = File(context.filesDir, "mmkv")
        dir.mkdirs()
        rootDir = dir
        return dir.absolutePath
    }

    private fun fileOf(key: String): File {
        val dir = checkNotNull(rootDir) { "MMKV not initialized: call MMKVStore.initialize(context) first" }
        val name = key.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }
        return File(dir, name)
    }

    fun getBytes(key: String): ByteArray? = synchronized(lock) {
        val file = fileOf(key)
        if (file.isFile) file.readBytes() else null
    }

    /**
     * Writes through a temporary file, so a crash never leaves a half-written value.
     */
    fun putBytes(key: String, bytes: ByteArray): Boolean = synchronized(lock) {
        val file = fileOf(key)
        val temp = File(file.parentFile, file.name + ".tmp")
        try {
            temp.writeBytes(bytes)
            temp.renameTo(file) || (file.delete() && temp.renameTo(file))
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun remove(key: String): Boolean = synchronized(lock) {
        val file = fileOf(key)
        !file.exists() || file.delete()
    }

}
