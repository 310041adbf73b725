package com.torbedor.iReader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.tools.LOG;

/**
 * The receiver a screen registers for the local broadcasts of its intent filter; the screen
 * handles each one after this base has logged it.
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overrides keep this log only when they call super; a null intent logs as "receive null".
        LOG.D(TAG, "receive " + (intent == null ? null : intent.getAction()));
    }
}
