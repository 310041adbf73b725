// Stand-in for the Inno device-id SDK (not served by a registry): it keeps the parameters handed to it, starts nothing
// and reports nothing, so it has no ids (empty).
package com.inno.innosdk.pb;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InnoMain {
    private static final Map<String, Object> params = new HashMap<>();

    /** Told of the result of a start. */
    public interface CallBack {
    }

    public static synchronized void initParams(Map<String, Object> info) {
        if (info != null) {
            params.putAll(info);
        }
    }

    public static void startInno(Context context, String appId, Option option, CallBack callBack) {
    }

    public static String loadInfo(Context context) {
        return "";
    }

    public static String loadTuid(Context context) {
        return "";
    }
}
