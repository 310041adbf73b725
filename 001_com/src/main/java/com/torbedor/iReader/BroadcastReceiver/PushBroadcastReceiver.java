package com.torbedor.iReader.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the open screens what a push message changed, by local broadcast: the number of unread
 * messages, or that a message list (by its module type) has news to load.
 */
public final class PushBroadcastReceiver {

    public static final String ACTION_UNREAD_COUNT = "dj.action.push.unread_count";
    public static final String ACTION_MSG_REFRESH = "dj.action.push.msg_refresh";

    public static final String EXTRA_UNREAD_COUNT = "unreadCount";
    public static final String EXTRA_NOTIFY_URL = "notifyUrl";
    public static final String EXTRA_MODULE_TYPE = "moduleType";

    private PushBroadcastReceiver() {
    }

    public static void sendUnreadCountBroadcast(Context context, int count) {
        Intent intent = new Intent(ACTION_UNREAD_COUNT);
        intent.putExtra(EXTRA_UNREAD_COUNT, count);
        send(context, intent);
    }

    public static void sendMsgRefreshBroadcast(Context context, String notifyUrl, String moduleType) {
        Intent intent = new Intent(ACTION_MSG_REFRESH);
        intent.putExtra(EXTRA_NOTIFY_URL, notifyUrl);
        intent.putExtra(EXTRA_MODULE_TYPE, moduleType);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
