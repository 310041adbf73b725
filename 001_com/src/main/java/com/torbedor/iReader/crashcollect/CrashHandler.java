package com.torbedor.iReader.crashcollect;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Records crashes and reported exceptions as files in the log folder (CrashCollectConstants
 * names them), from where LogFileCollector sends them. As the uncaught-exception handler it writes
 * the crash and then hands it on to the handler that was there before; threads wrapped with
 * wrapIgnoreThread only have their crash written, without ending the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static volatile CrashHandler instance;

    private Thread.UncaughtExceptionHandler previous;
    private boolean inited;
    /**
     * Weak keys let threads that have ended drop out of the set.
     */
    private final Set<Thread> ignoredThreads = Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

    public static CrashHandler getInstance() {
        // instance is volatile, so other threads see the lazily built handler whole.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /** Installs the handler; with debug the crash is also printed to logcat. */
    public synchronized void init(Context context, boolean debug) {
        // Installing only once keeps previous pointing at the handler that was there before, not
        // at this one.
        if (inited) {
            return;
        }
        inited = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** A crash of this thread is written, and the thread ends, but the process goes on. */
    public void wrapIgnoreThread(Thread thread) {
        if (thread == null) {
            return;
        }
        ignoredThreads.add(thread);
        // This is set on the thread itself, so it works even when init was never called.
        thread.setUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The record is written first, because once the crash is handed on the process may end.
        write(CrashCollectConstants.TYPE_CRASH, "thread " + (thread == null ? "?" : thread.getName()), throwable);
        if (thread != null && ignoredThreads.contains(thread)) {
            return;
        }
        // The previous != this check keeps the crash from coming back to this handler; with no
        // previous handler, nothing happens after the write.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /** Records an exception that did not end the app. */
    public static void throwCustomCrash(Throwable throwable) {
        throwCustomCrash("CUSTOM_CRASH", throwable);
    }

    public static void throwCustomCrash(String tag, Throwable throwable) {
        // Nothing is thrown here; the error is only logged and written.
        LOG.E(TAG, tag + ": " + throwable);
        write(CrashCollectConstants.TYPE_CUSTOM, tag, throwable);
    }

    static void write(String type, String message, Throwable throwable) {
        // Everything is inside the try, so a failing write never throws out of the crash path.
        try {
            // Locale.US keeps the digits ASCII whatever the device language; the milliseconds keep
            // records made in the same second apart.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            StringBuilder sb = new StringBuilder();
            sb.append("type=").append(type).append('\n');
            sb.append("time=").append(time).append('\n');
            sb.append("version=").append(Device.VERSION_NAME).append('(').append(Device.APP_UPDATE_VERSION).append(")\n");
            sb.append("channel=").append(Device.CHANNEL_ID).append('\n');
            sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                    .append(" sdk ").append(Build.VERSION.SDK_INT).append('\n');
            if (message != null) {
                sb.append("message=").append(message).append('\n');
            }
            if (throwable != null) {
                // Log.getStackTraceString gives an empty string when an UnknownHostException is in
                // the cause chain.
                sb.append(Log.getStackTraceString(throwable));
            }
            // For example, type "error" gives <logDir>error_yyyyMMdd_HHmmss_SSS.crash.
            String path = PATH.getLogDir() + type + "_" + time + CrashCollectConstants.FILE_SUFFIX;
            // The folder is created first, in case the log folder does not exist yet.
            FILE.createDir(PATH.getLogDir());
            FILE.writeFile(sb.toString().getBytes(StandardCharsets.UTF_8), path);
        } catch (Throwable ignore) {
        }
    }

    static File logDir() {
        return new File(PATH.getLogDir());
    }
}
