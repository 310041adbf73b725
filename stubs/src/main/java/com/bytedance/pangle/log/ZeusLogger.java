// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): its log, sent to logcat.
package com.bytedance.pangle.log;

import android.util.Log;

public class ZeusLogger {
    public static void w(String tag, String msg) {
        Log.w(tag, msg == null ? "" : msg);
    }
}
