package cn.jy.ad.code;

import android.content.Context;

/** Package name and hardware ids; the SDK reads no hardware ids. */
public final class PackageUtil {
    private PackageUtil() {
    }

    /**
     * Fixed values: IMSI reading is never allowed and isLimited is always true.
     */
    public static boolean isImsiAllowed() {
        return false;
    }

    public static boolean isLimited() {
        return true;
    }

    public static String getRawImsi(Context context) {
        // Always null, never an IMSI, so callers must handle null.
        return null;
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
