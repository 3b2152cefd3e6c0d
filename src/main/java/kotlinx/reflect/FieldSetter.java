package kotlinx.reflect;

import java.lang.reflect.Field;

/**
 * Sets a field by reflection (declared in type or a superclass, private ones included). Failures
 * are printed.
 */
public class FieldSetter {

    public static void setField(Object target, Class<?> type, String fieldName, Object value) {
        try {
            Field field = Reflector.findField(type, fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
