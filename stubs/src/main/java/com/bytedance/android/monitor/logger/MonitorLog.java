// Stand-in for the bytedance WebView monitor SDK (not served by a registry): its debug log, sent to logcat.
package com.bytedance.android.monitor.logger;

import android.util.Log;

public class MonitorLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "" : msg);
    }
}
