package com.torbedor.iReader.crashcollect;

import android.app.Activity;
import android.os.Message;

import com.torbedor.iReader.tools.LOG;

/**
 * What a screen does with the message CrashCollector sends it: the error is logged; the screen
 * carries on.
 */
public class CrashCollectHelper {

    public static void handleMessage(Activity activity, Message msg) {
        // Other messages of the screen's handler pass through; only MSG_REPORTED carrying a
        // Throwable is logged.
        if (msg == null || msg.what != CrashCollector.MSG_REPORTED) {
            return;
        }
        if (msg.obj instanceof Throwable) {
            // With no activity, the log line has no screen name.
            LOG.E("CrashCollect", (activity == null ? "" : activity.getClass().getSimpleName() + ": ")
                    + msg.obj);
        }
    }
}
