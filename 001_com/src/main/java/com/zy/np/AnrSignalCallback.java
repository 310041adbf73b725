package com.zy.np;

import android.app.Application;
import android.content.Context;

/**
 * Receives what SignalController found: the log for a signal (with the signal's number as level)
 * or a plain log, and is asked whether the process is really in the "not responding" state.
 */
public interface AnrSignalCallback {

    /**
     * All three methods are called on the watchdog thread, not the main thread. Exceptions they
     * throw are swallowed, and from isAnr they count as false.
     */
    void onLogWithLevel(Context context, int level, String logcat);

    void onLogcat(Context context, String logcat);

    boolean isAnr(Application application);
}
