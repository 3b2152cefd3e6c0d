/*
 * Reads a value from a cache, or computes it from the key and stores it when missing.
 */
package app.support;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function1;

public abstract class CacheOpsKt {
    public static final Object getOrPut(Cache cache, String key, Type type, Function1 compute) {
        Object obj = cache.get(key, type);
        if (obj == null) {
            try {
                // A compute failure is printed and yields null; a null result is not stored, so
                // either case computes again on the next call.
                obj = compute.invoke(key);
            } catch (Throwable th) {
                th.printStackTrace();
                return null;
            }
            if (obj != null) {
                cache.put(key, obj);
            }
        }
        return obj;
    }
}
