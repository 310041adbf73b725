package com.torbedor.iReader.hotfix;

import android.content.Context;

import com.torbedor.iReader.tools.HotfixManager;
import com.torbedor.iReader.tools.LOG;

/**
 * The start of the app's hotfix handling: a hotfix that made the app crash right after starting
 * (two starts within two minutes) is removed before anything else loads.
 */
public class HotfixLoader {

    public static void load(Context context) {
        if (context == null) {
            return;
        }
        // Throwable is caught so that a failing crash-loop check is only logged and never stops
        // the app from starting.
        try {
            HotfixManager.checkCrashLoop(context);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }
}
