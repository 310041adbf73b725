package com.zy.np;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;

/**
 * Watches the app for the states the listed signals stand for, without native code:
 * SIGQUIT (3), which the system sends on an ANR, is matched by a watchdog thread that notices when
 * the main thread stops handling messages for longer than ANR_TIMEOUT_MS. The callback then gets
 * the main thread's stack with level 3 (when it confirms the ANR, or after twice the timeout).
 * Other signals (native crashes) cannot be seen from Java and are only recorded.
 */
public final class SignalController {

    public static final int SIGQUIT = 3;
    /**
     * The main thread must leave the probe unrun at least this long before a report is considered.
     */
    static final long ANR_TIMEOUT_MS = 5000;

    private static volatile Watchdog watchdog;
    private static volatile int[] registeredSignals = new int[0];

    private SignalController() {
    }

    public static synchronized void register(int[] signals, Application app, AnrSignalCallback callback) {
        // Copied, so later changes to the caller's array do not change what is registered. A null
        // array registers nothing.
        registeredSignals = signals == null ? new int[0] : signals.clone();
        boolean watchAnr = false;
        for (int s : registeredSignals) {
            if (s == SIGQUIT) {
                watchAnr = true;
            }
        }
        // Without SIGQUIT, an app or a callback, nothing new is watched. A watchdog already
        // running keeps running.
        if (!watchAnr || app == null || callback == null) {
            return;
        }
        // A second register only swaps the callback, so at most one watchdog thread runs.
        if (watchdog != null) {
            watchdog.callback = callback;
            return;
        }
        watchdog = new Watchdog(app, callback);
        watchdog.start();
    }

    /**
     * The interrupt ends the loop at its next sleep. A later register starts a new thread.
     */
    public static synchronized void unregister() {
        if (watchdog != null) {
            watchdog.interrupt();
            watchdog = null;
        }
    }

    public static int[] getRegisteredSignals() {
        // A copy, so callers cannot change the registered list.
        return Arrays.copyOf(registeredSignals, registeredSignals.length);
    }

    private static final class Watchdog extends Thread {
        private final Application app;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        volatile AnrSignalCallback callback;
        /**
         * The uptime of the probe the main thread last ran; 0 while the current probe is still
         * pending.
         */
        private volatile long tick;

        Watchdog(Application app, AnrSignalCallback callback) {
            super("signal-watchdog");
            // A daemon thread, so the watchdog never keeps the process alive.
            setDaemon(true);
            this.app = app;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Keeps one block from being reported twice. It is cleared once the main thread
            // answers again.
            boolean reported = false;
            while (!isInterrupted()) {
                // Uptime does not count deep sleep, so time the device spends asleep is not taken
                // for a blocked main thread.
                final long sent = SystemClock.uptimeMillis();
                tick = 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tick = sent;
                    }
                });
                long waited = 0;
                try {
                    // Polls every 500 ms for up to 10 s, twice the timeout.
                    while (tick != sent && waited < 2 * ANR_TIMEOUT_MS) {
                        Thread.sleep(500);
                        waited += 500;
                        // From 5 s on, each poll asks the callback whether this is a real ANR.
                        if (tick != sent && waited >= ANR_TIMEOUT_MS && !reported) {
                            AnrSignalCallback cb = callback;
                            boolean confirmed = false;
                            try {
                                confirmed = cb != null && cb.isAnr(app);
                            } catch (Throwable ignored) {
                            }
                            // Without a confirmation the report goes out at the last poll, 9.5 s.
                            // The loop stops at 10 s, before a check at 10 s could run.
                            if (confirmed || waited >= 2 * ANR_TIMEOUT_MS - 500) {
                                reported = true;
                                report(cb);
                            }
                        }
                    }
                    // A main thread still blocked after 10 s leaves reported set, so the next
                    // round does not report the same block again.
                    if (tick == sent) {
                        reported = false;
                    }
                    // Pause between rounds: about one probe every 5 s plus the main thread's
                    // answer time.
                    Thread.sleep(ANR_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    // An interrupt, as sent by unregister, ends the thread.
                    return;
                }
            }
        }

        private void report(AnrSignalCallback cb) {
            if (cb == null) {
                return;
            }
            StringBuilder sb = new StringBuilder("main thread blocked\n");
            // The stack at the moment of the report, which may already have moved on from where
            // the main thread was blocked.
            for (StackTraceElement el : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append("    at ").append(el).append('\n');
            }
            try {
                // The level is the signal number, 3 for SIGQUIT.
                cb.onLogWithLevel(app, SIGQUIT, sb.toString());
            } catch (Throwable ignored) {
            }
        }
    }
}
