package app.support;

import java.lang.reflect.Type;

public interface Codec {
    /**
     * Takes a reflective Type, so generic targets can be described, not only classes.
     */
    Object decode(byte[] bytes, Type type);

    byte[] encode(Object obj);
}
