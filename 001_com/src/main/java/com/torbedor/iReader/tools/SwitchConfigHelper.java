package com.torbedor.iReader.tools;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

/**
 * Tells the app that the remote switch config has been stored.
 */
public class SwitchConfigHelper {

    /** Local broadcast sent once every switch value of a config update is stored. */
    public static final String ACTION_SWITCH_CONFIG_UPDATED = "com.torbedor.iReader.action.SWITCH_CONFIG_UPDATED";

    public static void onConfigUpdated() {
        // Delivered only to receivers registered with LocalBroadcastManager in this process, and
        // after this call returns.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(new Intent(ACTION_SWITCH_CONFIG_UPDATED));
    }
}
