// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): reflection helper that writes a field, looked up
// through the class and its superclasses.
package com.bytedance.pangle.util;

import java.lang.reflect.Field;

public class FieldUtils {
    public static void writeField(Object target, String fieldName, Object value) throws IllegalAccessException {
        if (target == null) {
            throw new IllegalArgumentException("target object must not be null");
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Cannot locate declared field " + target.getClass().getName() + "." + fieldName);
    }
}
