package kotlinx.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads fields and calls methods by reflection on a class (declared or inherited members,
 * private ones included). Failures are printed and give null.
 */
public class Reflector {

    private final Class<?> type;

    public Reflector(Class<?> type) {
        this.type = type;
    }

    /** Reflector over the given class. */
    public static Reflector forClass(Class<?> type) {
        return new Reflector(type);
    }

    /** Reflector over the class of the given object. */
    public static Reflector forObject(Object target) {
        return new Reflector(target.getClass());
    }

    /** The simple name of a class name: the part after the last '.' (or '$'). */
    public static String simpleName(String className) {
        int index = Math.max(className.lastIndexOf('.'), className.lastIndexOf('$'));
        return index < 0 ? className : className.substring(index + 1);
    }

    /** Value of the named field of target, cast to resultType. */
    public <T> T getField(Object target, String fieldName, Class<T> resultType) {
        try {
            Field field = findField(type, fieldName);
            field.setAccessible(true);
            return resultType.cast(field.get(target));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Result of calling the named method on target with the given parameter types and arguments. */
    public <T> T invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args, Class<T> resultType) {
        try {
            Method method = findMethod(type, methodName, parameterTypes);
            method.setAccessible(true);
            return resultType.cast(method.invoke(target, args));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    static Method findMethod(Class<?> type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
