package com.dorvadex.ddRead.report;

import android.util.Log;

/**
 * Notes a user action (e.g. "usr" once the account is registered) with its time.
 */
public class ActionReporter {

    private static final String TAG = "ActionReporter";

    private static volatile String lastAction;
    private static volatile long lastActionTime;

    public void reportAction(String action) {
        lastAction = action;
        lastActionTime = System.currentTimeMillis();
        Log.i(TAG, "action " + action + " at " + lastActionTime);
    }

    public static String getLastAction() {
        return lastAction;
    }

    public static long getLastActionTime() {
        return lastActionTime;
    }
}
