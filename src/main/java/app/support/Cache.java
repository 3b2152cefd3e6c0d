package app.support;

import java.lang.reflect.Type;

/**
 * Key-based store whose reads take the target Type together with the key.
 */
public interface Cache {
    Object get(String key, Type type);

    Object getOrDefault(String key, Type type, Object defaultValue);

    boolean put(String key, Object value);
}
