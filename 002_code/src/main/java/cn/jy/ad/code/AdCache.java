package cn.jy.ad.code;

import android.content.Context;

/** The host app's name, version, flags and app key, read once per process. */
public final class AdCache {
    /**
     * Static, so the values are shared by the whole process.
     */
    public static String appKeyRaw;
    public static String cachedAppName;
    public static String cachedVersionName;
    public static int cachedVersionCode;
    public static Integer cachedFlags;

    private AdCache() {
    }

    /** Null becomes "", so a cached value is never read again. */
    public static String encodeValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * Only the first call reads the flags. Later calls keep that value even with another context.
     */
    public static void loadFlags(Context context) {
        if (cachedFlags == null) {
            cachedFlags = context.getApplicationInfo().flags;
        }
    }
}
