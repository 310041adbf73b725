/*
 * Sink that AppLog forwards warnings and errors to, with or without a Throwable.
 */
package app.log;

public interface Logger {
    void logError(String tag, String msg);
    void logError(String tag, String msg, Throwable throwable);
}
