// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): reflection helper that finds a method, looked up
// through the class and its superclasses, and makes it accessible.
package com.bytedance.pangle.util;

import java.lang.reflect.Method;

public class MethodUtils {
    public static Method getAccessibleMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
