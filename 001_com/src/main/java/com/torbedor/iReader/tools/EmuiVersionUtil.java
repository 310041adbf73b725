package com.torbedor.iReader.tools;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The EMUI version of Huawei devices, read from the system property ro.build.version.emui
 * (e.g. "EmotionUI_10.0.0").
 */
public final class EmuiVersionUtil {

    private static final String KEY_EMUI = "ro.build.version.emui";
    private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?");

    private static volatile String cachedVersion;

    private EmuiVersionUtil() {
    }

    /** The property's text, "" when absent. */
    public static String getEmuiVersion() {
        String v = cachedVersion;
        if (v == null) {
            v = readSystemProperty(KEY_EMUI);
            cachedVersion = v;
        }
        return v;
    }

    /** Major * 100 + minor (e.g. 1001 for 10.1), -1 when unknown. */
    public static int getVersionCode() {
        String v = getEmuiVersion();
        if (TextUtils.isEmpty(v)) {
            return -1;
        }
        Matcher m = VERSION.matcher(v);
        if (!m.find()) {
            return -1;
        }
        int major = Integer.parseInt(m.group(1));
        int minor = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        return major * 100 + minor;
    }

    /** EMUI 9.0 up to 10.1 (inclusive). */
    public static boolean isBetween9And10_1() {
        int code = getVersionCode();
        return code >= 900 && code <= 1001;
    }

    private static String readSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            Object r = get.invoke(null, key, "");
            return r == null ? "" : r.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
