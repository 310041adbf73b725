package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.sentry.SentryReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports handled errors of the app's own flows (engine, downloads) to the error collector,
 * with the details as tags.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * @param title  what failed (the report's message)
     * @param detail what is known about it (tag "detail")
     * @param error  the exception, or a Throwable made for the report
     */
    public static void report(String title, String detail, Throwable error) {
        Map<String, String> tags = new HashMap<String, String>();
        if (!TextUtils.isEmpty(detail)) {
            tags.put("detail", detail);
        }
        send(title, tags, error);
    }

    /**
     * A failed download.
     *
     * @param event  the event name (e.g. "EVENT_ON_ERROR")
     * @param type   what was downloaded (e.g. "oaid_cert_update")
     * @param url    the address
     * @param extras more tags, may be null
     * @param msg    the downloader's message
     */
    public static void reportDownloadError(String event, String type, String url,
                                           Map<String, String> extras, String msg) {
        Map<String, String> tags = new HashMap<String, String>();
        if (extras != null) {
            tags.putAll(extras);
        }
        tags.put("event", event == null ? "" : event);
        tags.put("type", type == null ? "" : type);
        tags.put("url", url == null ? "" : url);
        tags.put("msg", msg == null ? "" : msg);
        send("下载失败：" + type, tags, new Throwable(msg == null ? "download error" : msg));
    }

    private static void send(String title, Map<String, String> tags, Throwable error) {
        LOG.E("ErrorReporter", title + " " + tags);
        try {
            SentryReporter.reportError(title, tags, error);
        } catch (Throwable t) {
            LOG.e(t);
        }
    }
}
