package marker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The Java crash guard: while enabled, an exception that reaches the top of the main thread does
 * not end the process. The main looper is run again inside a catch, so the app keeps handling
 * messages, and the callback decides what to do (report, close the page). Exceptions of other
 * threads end only that thread and are reported through onUncaughtException.
 *
 * While disabled (the default) every exception goes on to the handler that was installed before.
 */
public final class CrashInstaller {

    /**
     * Only ever goes from false to true. The guard is never removed.
     */
    private static volatile boolean installed;
    /**
     * Read at each exception, so the guard can be switched on or off after install.
     */
    private static volatile boolean enabled;
    private static volatile CrashCallback callback;
    /**
     * Captured once at install. A handler set by someone else later is not chained.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;
    /** A main-thread exception this soon after the previous one counts as caused by it. */
    private static final long FOLLOW_UP_WINDOW_MS = 1000;
    /**
     * Uptime in ms of the last caught main-thread exception. 0 means none yet.
     */
    private static long lastCaughtAt;

    private CrashInstaller() {
    }

    public static void setEnabled(Context context, boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isInstalled() {
        return installed;
    }

    /**
     * Installs the guard once; later calls only replace the callback.
     *
     * @param async true to start guarding the main looper with the next main-thread message
     *              instead of now (the caller may not be on the main thread)
     */
    public static synchronized void install(Context context, CrashCallback cb, boolean async) {
        // Replaced on every call, so the newest callback gets later exceptions.
        callback = cb;
        if (installed) {
            return;
        }
        installed = true;
        // Read before the guard's handler replaces it, so passOn reaches the handler from before.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaught(t, e);
            }
        });
        Runnable guard = new Runnable() {
            @Override
            public void run() {
                guardMainLooper();
            }
        };
        if (!async && Looper.myLooper() == Looper.getMainLooper()) {
            // Entered from the next message so that the caller's own frame finishes first.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(guard);
        } else {
            // Posted from another thread or when async is set, so the guard starts after the
            // messages already queued.
            new Handler(Looper.getMainLooper()).post(guard);
        }
        // Runs at once, before the posted guard has taken over the main looper.
        CrashCallback c = callback;
        if (c != null) {
            c.onFinished();
        }
    }

    private static void handleUncaught(Thread t, Throwable e) {
        CrashCallback c = callback;
        // Disabled, no callback, or ignored: the exception is handled as if the guard were absent.
        if (!enabled || c == null || c.shouldIgnore(e)) {
            passOn(t, e);
            return;
        }
        try {
            c.onUncaughtException(t, e);
        } catch (Throwable inner) {
            passOn(t, e);
        }
    }

    private static void passOn(Thread t, Throwable e) {
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }

    /** Runs the main looper inside a catch; returns only when the looper quits. */
    private static void guardMainLooper() {
        while (true) {
            try {
                // Messages run inside this frame. An exception thrown by one lands in the catch,
                // and the loop then resumes with the next message.
                Looper.loop();
                // Reached only when the looper quits.
                return;
            } catch (Throwable e) {
                CrashCallback c = callback;
                if (!enabled || c == null || c.shouldIgnore(e)) {
                    passOn(Thread.currentThread(), e);
                    // Without a previous handler there is nothing to end the process: the looper
                    // is run again.
                    continue;
                }
                long now = android.os.SystemClock.uptimeMillis();
                // Example: caught at 5000 and 5600 ms, 600 < 1000, so a follow-up. At 6700 ms,
                // 1100 apart, it is not. Each catch restarts the window.
                boolean followUp = lastCaughtAt > 0 && now - lastCaughtAt < FOLLOW_UP_WINDOW_MS;
                lastCaughtAt = now;
                try {
                    // A lifecycle exception is reported as such even when it is also a follow-up.
                    if (isActivityLifecycle(e)) {
                        c.onErrorWithCode(e, CrashCallback.CODE_ACTIVITY_LIFECYCLE);
                    } else if (followUp) {
                        c.onErrorWithCode(e, CrashCallback.CODE_LOOPER_RESTART);
                    } else {
                        c.onError(e);
                    }
                } catch (Throwable inner) {
                    passOn(Thread.currentThread(), e);
                }
            }
        }
    }

    /** Whether the stack passes through the framework's Activity launch/resume code. */
    private static boolean isActivityLifecycle(Throwable e) {
        int depth = 0;
        // At most 8 exceptions of the cause chain are checked, which also ends a cyclic chain.
        for (Throwable t = e; t != null && depth < 8; t = t.getCause(), depth++) {
            for (StackTraceElement el : t.getStackTrace()) {
                String cls = el.getClassName();
                // A prefix match, so inner classes such as ActivityThread$H count too.
                if (cls.startsWith("android.app.ActivityThread")
                        && (el.getMethodName().startsWith("performLaunchActivity")
                        || el.getMethodName().startsWith("performResumeActivity")
                        || el.getMethodName().startsWith("handleLaunchActivity")
                        || el.getMethodName().startsWith("handleResumeActivity"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
