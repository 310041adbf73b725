package com.torbedor.utils;

import android.content.Context;

/**
 * The app's identity for the modules, set at start by UtilsInit: id, versions, channel, and the
 * debug flags.
 */
public class APPUtil {

    public static String APPLICATION_ID = "";
    public static int VERSION_CODE;
    public static String VERSION_NAME = "";
    public static String INNER_VERSION_CODE = "";
    public static String CUSTOMER_ID = "";
    public static boolean IS_DEBUG;
    public static boolean IS_DG_CONFIG;

    public static String getPackageName(Context context) {
        // Without a context this falls back to APPLICATION_ID, which UtilsInit must have set.
        return context == null ? APPLICATION_ID : context.getPackageName();
    }
}
