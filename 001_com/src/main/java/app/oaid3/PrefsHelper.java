/*
 * A static wrapper around one private SharedPreferences file, read and written by key through
 * typed getters, put and remove. init must run first to store the application context. Until then
 * every getter returns its default (contains2 returns false and getAll2 returns null), and every
 * write is skipped. A null or empty key also returns the default or skips the write, except in
 * contains2, which passes the key through unchecked. Writes use apply, so they are saved
 * asynchronously after the in-memory values change.
 */
package app.oaid3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class PrefsHelper {
    private static final String PREFS_NAME = "com.torbedor.ixdatra.SharedPreferences.temp";
    /**
     * Shared by every method and set only by init, which stores the application context of
     * whatever context it is given.
     */
    private static Context appContext = null;

    public static void clear() {
        String name = PREFS_NAME;
        if (appContext == null) {
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE, and every accessor here opens the file that way.
        SharedPreferences prefs = appContext.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.clear();
        editor.apply();
    }

    public static boolean contains2(String key) {
        String name = PREFS_NAME;
        if (appContext == null) {
            return false;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        return sp.contains(key);
    }

    /**
     * Returns the whole file as a key-to-value map, or null before init.
     */
    public static Map<String, ?> getAll2() {
        String name = PREFS_NAME;
        if (appContext == null) {
            return null;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        return sp.getAll();
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        if (key == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        String name = PREFS_NAME;
        if (appContext == null) {
            return defaultValue;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);

        return sp.getBoolean(key, defaultValue);
    }

    public static Float getFloat2(String key, Float defaultValue) {
        if (key == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String name = PREFS_NAME;
        if (appContext == null) {
            return defaultValue;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        // The boxed default is unboxed for getFloat, and the result is boxed again; getLong2
        // follows the same pattern.
        return Float.valueOf(sp.getFloat(key, defaultValue));
    }

    public static int getInt2(String key, int defaultValue) {
        if (key == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        String name = PREFS_NAME;
        if (appContext == null) {
            return defaultValue;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        return sp.getInt(key, defaultValue);
    }

    public static Long getLong2(String key, Long defaultValue) {
        if (key == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String name = PREFS_NAME;
        if (appContext == null) {
            return defaultValue;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        return Long.valueOf(sp.getLong(key, defaultValue));
    }

    public static String getString2(String key, String defaultValue) {
        if (key == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String name = PREFS_NAME;
        if (appContext == null) {
            return defaultValue;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        return sp.getString(key, defaultValue);
    }

    /**
     * A null context leaves any context stored earlier in place.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
    }

    public static void put(String key, Object value) {
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        String name = PREFS_NAME;
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        // The value's runtime type picks the typed putter, so an Integer can be read back with
        // getInt2 and a Long with getLong2; for example, put("n", 5) stores an int, while put("n",
        // 5L) stores a long.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text and must be read
            // back with getString2.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * After removal, the getters return the caller's default for that key.
     */
    public static void remove(String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        String name = PREFS_NAME;
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.remove(key);
        editor.apply();
    }
}
