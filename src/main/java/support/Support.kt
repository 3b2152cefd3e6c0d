package support

import app.support.Cache
import app.support.CacheOpsKt
import java.lang.reflect.Type

/**
 * Cached value of the key, or the computed one, which is stored when it is not null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getOrPut(cache: Cache, key: String, type: Type, compute: (String) -> T?): T? =
    CacheOpsKt.getOrPut(cache, key, type, compute) as T?
