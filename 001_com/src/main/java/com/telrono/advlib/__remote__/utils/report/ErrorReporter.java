package com.telrono.advlib.__remote__.utils.report;

import com.telrono.advlib.__remote__.utils.Logger;

/**
 * Where the library's caught exceptions go: each is logged with where it came from (a class, or
 * the object it happened in) and its event name (e.g. "exp_ViewHelper_startAnimation"). Nothing
 * leaves the device.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Object from, String event, Throwable error) {
        // A null error logs an empty message.
        report(from, event, error == null ? "" : error.toString(), error);
    }

    /** Same, with the message to log given apart from the exception. */
    public static void report(Object from, String event, String message, Throwable error) {
        // A Class names itself, any other object its class; a null source logs under the library
        // tag. Nothing is logged unless Logger is enabled.
        Class<?> source = from instanceof Class ? (Class<?>) from : from == null ? null : from.getClass();
        Logger.error(source == null ? Logger.TAG : source.getSimpleName(), event + ": " + message);
    }
}
