package device;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which phone maker's system the app runs on, from the build fields and system properties.
 */
public class RomUtils {

    /**
     * SystemProperties is a hidden class, so it is reached by reflection. Any failure or null
     * value reads as "".
     */
    private static String prop(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    private static boolean maker(String name) {
        // The name may be in either the maker or the brand field. Both are compared ignoring case.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        return maker("huawei");
    }

    public static boolean isHonor() {
        return maker("honor");
    }

    public static boolean isXiaomi() {
        // Both names count as the same maker.
        return maker("xiaomi") || maker("redmi");
    }

    /** EMUI (or Magic UI on the older Honor phones): it names its version in a system property. */
    public static boolean isEmui() {
        return !TextUtils.isEmpty(prop("ro.build.version.emui"));
    }

    public static boolean isHarmonyOs() {
        // This class exists only on that maker's systems. Elsewhere the lookup throws and the
        // answer is false.
        try {
            Class<?> c = Class.forName("com.huawei.system.BuildEx");
            Object os = c.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(os));
        } catch (Throwable e) {
            return false;
        }
    }

    /** A Honor phone made after Honor left Huawei: Honor, without EMUI's Huawei services. */
    public static boolean isHonorNewDevice() {
        return isHonor() && !isEmui() && !isHarmonyOs();
    }

    /** Whether small thread stacks are known to work on this system (not on Huawei's). */
    public static boolean isProxyThreadSupported() {
        // Either matching maker turns the small stack off.
        return !isHuawei() && !isHonor();
    }
}
