package support

import app.support.Cache
import app.support.CacheOpsKt
import app.support.toHex
import java.lang.reflect.Type

/*
 * The app.support helpers under the package name some callers import them from.
 */

typealias Logger2 = app.support.Logger2

typealias Support = Cache

/**
 * Cached value of the key, or the computed one, which is stored when it is not null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getOrPut(cache: Cache, key: String, type: Type, compute: (String) -> T?): T? =
    CacheOpsKt.getOrPut(cache, key, type, compute) as T?

fun ByteArray.hex(upper: Boolean): String = toHex(upper).toString()

/**
 * ISO 8601 date-time with milliseconds and a numeric zone offset.
 */
const val isoPattern: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

/**
 * Reads the current thread's interrupt flag without clearing it.
 */
fun isInterrupted2(): Boolean = app.support.isInterrupted()
