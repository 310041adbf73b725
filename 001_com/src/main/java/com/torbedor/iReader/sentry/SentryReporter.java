package com.torbedor.iReader.sentry;

import com.torbedor.iReader.crashcollect.CrashReporter;

import java.util.Map;

/**
 * Alerts about failed interfaces and unexpected states, with their tags; they are recorded with
 * the app's crash records (CrashReporter), which LogFileCollector sends.
 */
public class SentryReporter {

    /**
     * The methods differ only in the level string passed first: "alert", "message", "warn",
     * "error", "exception" or "event".
     */
    public static void report(String message, Map<String, String> tags) {
        CrashReporter.reportCustomWithMap("alert", message, tags);
    }

    public static void reportMessage(String message, Map<String, String> tags) {
        CrashReporter.reportCustomWithMap("message", message, tags);
    }

    public static void reportWarn(String message, Map<String, String> tags) {
        CrashReporter.reportCustomWithMap("warn", message, tags);
    }

    public static void reportError(String message, Map<String, String> tags, Throwable error) {
        CrashReporter.reportCustomWithMap("error", message, error, tags);
    }

    public static void reportException(Throwable error) {
        // The message is String.valueOf(error), so a null error gives "null". No tags are sent.
        CrashReporter.reportCustomWithMap("exception", String.valueOf(error), error, null);
    }

    public static void reportSpecialEvent(String source, Map<String, String> params) {
        CrashReporter.reportCustomWithMap("event", source, params);
    }
}
