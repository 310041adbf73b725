package com.torbedor.iReader.crashcollect;

import android.os.Handler;

import java.util.Map;

/**
 * Errors of the reading screens and the safety checks, recorded by CrashHandler.
 */
public class CrashCollector {

    /** Message of the screen's handler that asks it to tell the user about a recorded error. */
    public static final int MSG_REPORTED = 920051;

    /**
     * keysLog becomes the message and code becomes the page of the record, so the page comes first
     * in its text.
     */
    public static void reportError(String keysLog, String code, Throwable throwable, Map<String, String> params) {
        CrashReporter.reportError(keysLog, code, throwable, params);
    }

    /** Records the error and tells the screen through its handler. */
    public static void report(Handler handler, Throwable throwable) {
        // The record is written before the screen is told, and also when there is no handler.
        CrashHandler.write(CrashCollectConstants.TYPE_ERROR, null, throwable);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_REPORTED, throwable));
        }
    }
}
