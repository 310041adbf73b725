package cn.jy.ad.code;

import java.lang.reflect.Method;

/** Reads a system property. */
public final class PropertyUtils {
    public static final String propertyKey = StringCipher.decryptString("");

    private PropertyUtils() {
    }

    public static String getProperty(String key) {
        try {
            // SystemProperties isn't in the public SDK, so it is reached by reflection.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            // Any failure, including a missing class, gives "".
            return "";
        }
    }
}
