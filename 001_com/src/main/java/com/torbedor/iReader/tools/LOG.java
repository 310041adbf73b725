package com.torbedor.iReader.tools;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * The app's log front. Messages go to logcat only while logging is on; a monitor, when set, sees
 * every message regardless.
 */
public class LOG {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    /** Receives each monitored message. */
    public interface LogMonitor {
        void onLog(String tag, String msg, LEVEL level);
    }

    public static final String APM_SCREEN_TAG = "APM_SCREEN";
    public static final String DJ_APM_TAG = "DJ_APM";
    public static final String DJ_APM_OPEN_BOOK = "DJ_APM_OPEN_BOOK";
    public static final String DJ_APM_READ_DURATION = "DJ_APM_READ_DURATION";
    public static final String DJ_APM_INIT_AD_SDK = "DJ_APM_INIT_AD_SDK";

    private static final String DEFAULT_TAG = "iReader";

    /**
     * Off by default: until init(true), messages reach only the monitor.
     */
    private static volatile boolean enabled = false;
    private static volatile LogMonitor logMonitor;
    /**
     * Zero until the first time() call, which therefore reports +0ms. It is read and written only
     * inside the synchronized time().
     */
    private static long lastTime;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setLogMonitor(LogMonitor monitor) {
        logMonitor = monitor;
    }

    /** A message forwarded by another logger; it reaches the monitor and, when on, logcat. */
    public static void monitorLog(String tag, String msg, LEVEL level) {
        if (level == null) {
            return;
        }
        switch (level) {
            case VERBOSE:
                V(tag, msg);
                break;
            case DEBUG:
                D(tag, msg);
                break;
            case INFO:
                I(tag, msg);
                break;
            case WARN:
                W(tag, msg);
                break;
            // ERROR, and any level without its own case, goes to E.
            default:
                E(tag, msg);
                break;
        }
    }

    private static void print(LEVEL level, String tag, String msg, Throwable tr) {
        String t = tag == null ? DEFAULT_TAG : tag;
        String m = msg == null ? "null" : msg;
        // Read once into a local, so a monitor cleared by another thread between the check and the
        // call is never called as null.
        LogMonitor monitor = logMonitor;
        // The monitor is told before the enabled check, so it sees messages even with logging off.
        if (monitor != null) {
            monitor.onLog(t, m, level);
        }
        if (!enabled) {
            return;
        }
        // level is never null here: monitorLog drops null levels and every other caller passes a
        // constant.
        switch (level) {
            case VERBOSE:
                Log.v(t, m, tr);
                break;
            case DEBUG:
                Log.d(t, m, tr);
                break;
            case INFO:
                Log.i(t, m, tr);
                break;
            case WARN:
                Log.w(t, m, tr);
                break;
            default:
                Log.e(t, m, tr);
                break;
        }
    }

    public static void V(String tag, String msg) {
        print(LEVEL.VERBOSE, tag, msg, null);
    }

    public static void D(String tag, String msg) {
        print(LEVEL.DEBUG, tag, msg, null);
    }

    public static void I(String tag, String msg) {
        print(LEVEL.INFO, tag, msg, null);
    }

    public static void W(String tag, String msg) {
        print(LEVEL.WARN, tag, msg, null);
    }

    public static void E(String tag, String msg) {
        print(LEVEL.ERROR, tag, msg, null);
    }

    public static void E(String tag, String msg, Throwable tr) {
        print(LEVEL.ERROR, tag, msg, tr);
    }

    public static void v(String msg) {
        print(LEVEL.VERBOSE, DEFAULT_TAG, msg, null);
    }

    public static void d(String msg) {
        print(LEVEL.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void i(String msg) {
        print(LEVEL.INFO, DEFAULT_TAG, msg, null);
    }

    public static void e(Throwable tr) {
        // The message is the throwable's toString, and the throwable itself goes along for the
        // stack trace.
        print(LEVEL.ERROR, DEFAULT_TAG, tr == null ? "null" : tr.toString(), tr);
    }

    public static void e(String msg) {
        print(LEVEL.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        print(LEVEL.ERROR, DEFAULT_TAG, msg, tr);
    }

    public static void APM_D(String tag, String msg) {
        D(tag, msg);
    }

    public static void APM_I(String tag, String msg) {
        I(tag, msg);
    }

    public static void APM_W(String tag, String msg) {
        W(tag, msg);
    }

    public static void APM_E(String tag, String msg) {
        E(tag, msg);
    }

    /** Logs the message with the milliseconds passed since the previous time mark. */
    public static synchronized void time(String msg) {
        long now = System.currentTimeMillis();
        // Marks 1000 and 1250 ms apart log "msg +250ms".
        long passed = lastTime == 0 ? 0 : now - lastTime;
        lastTime = now;
        D("TIME", msg + " +" + passed + "ms");
    }

    /** Real-time upload log, tagged with the upload config it belongs to. */
    public static void dRealtime(Object config, String msg) {
        D("Realtime", (config == null ? "" : config + " ") + msg);
    }

    /** Builds the (tag, message) pair only when somebody will see it. */
    public static void t(Function0<Pair<String, String>> builder) {
        // The builder is not invoked when nobody would see the result, which saves building the
        // text.
        if (builder == null || (!enabled && logMonitor == null)) {
            return;
        }
        Pair<String, String> pair = builder.invoke();
        if (pair != null) {
            D(pair.getFirst(), pair.getSecond());
        }
    }

    /** Appends the message to the log file in the app's log folder, while logging is on. */
    public static void log2File(String msg) {
        // Logged before the enabled check, so the monitor sees file messages even when nothing is
        // written to the file.
        D("log2File", msg);
        if (!enabled) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(com.torbedor.iReader.app.PATH.getLogDir());
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Opened in append mode, so earlier lines are kept.
            writer = new FileWriter(new File(dir, "log.txt"), true);
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US
            // keeps the digits ASCII.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (Throwable ignore) {
        } finally {
            FILE.close(writer);
        }
    }
}
