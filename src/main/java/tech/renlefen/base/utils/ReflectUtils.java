/*
 * Reads and writes a field declared by the given class, private ones too, on the given object.
 * A missing field or a refused access gives null on reading and leaves the object as it is on
 * writing.
 */
package tech.renlefen.base.utils;

import java.lang.reflect.Field;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    public static Object getField(Class<?> cls, Object obj, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setField(Class<?> cls, Object obj, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
