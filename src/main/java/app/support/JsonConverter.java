/*
 * Converts objects to and from JSON strings, decoding into a given reflected Type.
 */
package app.support;

import java.lang.reflect.Type;

public interface JsonConverter {
    <T> T fromJson(String str, Type type);

    <T> String toJson(T obj);
}
