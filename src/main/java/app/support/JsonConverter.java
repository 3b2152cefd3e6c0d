package app.support;

import java.lang.reflect.Type;

public interface JsonConverter {
    /**
     * Takes a reflective Type, so generic targets can be described, not only classes.
     */
    Object fromJson(String str, Type type);

    String toJson(Object obj);
}
