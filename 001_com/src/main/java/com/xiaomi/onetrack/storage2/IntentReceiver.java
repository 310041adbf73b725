/*
 * Hands each received intent to a ReceiveTask on AsyncRunner so that onReceive itself returns
 * quickly.
 */
package com.xiaomi.onetrack.storage2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AsyncRunner.post(new ReceiveTask(this, intent));
    }
}
