package com.telrono.advlib.__remote__.utils.report;

import com.telrono.advlib.__remote__.utils.Logger;

/**
 * Where the library's caught exceptions go: each is logged with the class it came from and its
 * event name (e.g. "exp_ViewHelper_startAnimation"). Nothing leaves the device.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Class<?> from, String event, Throwable error) {
        Logger.error(from == null ? Logger.TAG : from.getSimpleName(),
                event + ": " + (error == null ? "" : error.toString()));
    }
}
