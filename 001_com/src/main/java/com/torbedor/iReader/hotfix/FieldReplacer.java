package com.torbedor.iReader.hotfix;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Sets a field of an object by name, looking through its class and superclasses; used to point
 * the platform's contexts and inflaters at the app's current resources.
 */
public class FieldReplacer {

    /** Sets the field; answers whether a field of that name was found and set. */
    public static boolean replace(Object target, String fieldName, Object value) {
        if (target == null || fieldName == null) {
            return false;
        }
        Class<?> c = target.getClass();
        // getDeclaredField sees only the class's own fields, so inherited fields are found by
        // walking up the superclasses.
        while (c != null) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The name a native library of a plugin has once unpacked: libraries are unpacked flat into
     * the folder of the install (named by its path info), so it is the library's own file name.
     */
    public static String getFinalSoName(String fileName, String pathInfo) {
        if (fileName == null) {
            return "";
        }
        // Only the last path segment is kept, so "lib/arm/libx.so" gives "libx.so".
        return new File(fileName).getName();
    }
}
