/*
 * Keyed store whose reads take a reflected Type so an implementation can rebuild typed values.
 */
package app.support;

import java.lang.reflect.Type;

public interface Cache {
    <T> T get(String key, Type type);

    <T> T getOrDefault(String key, Type type, T defaultValue);

    boolean put(String key, Object value);
}
