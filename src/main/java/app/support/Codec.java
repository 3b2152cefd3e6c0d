/*
 * Converts objects to and from bytes; decoding takes a reflected Type for the target.
 */
package app.support;

import java.lang.reflect.Type;

public interface Codec {
    <T> T decode(byte[] bytes, Type type);

    <T> byte[] encode(T obj);
}
