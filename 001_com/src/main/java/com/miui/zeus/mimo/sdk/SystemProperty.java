package com.miui.zeus.mimo.sdk;

import java.lang.reflect.Method;

/** Reads a system property (android.os.SystemProperties, reached by reflection); the default if it cannot be read. */
public final class SystemProperty {

    private SystemProperty() {
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String defValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            Object value = method.invoke(null, key, defValue);
            return value == null ? defValue : (String) value;
        } catch (Throwable e) {
            return defValue;
        }
    }
}
