/*
 * Registers a receiver for the SDK's debug broadcasts and posts a persistent notification that
 * opens the debug screen. Both methods get their context from APCore.getContext(), so that context
 * must be set before either is called. The receiver is filtered on this app's package name and
 * three data schemes. Tapping the notification starts APCoreDebugActivity in a new task.
 */
package com.ap.android.trunk.sdk.debug;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.AppNameUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.debug.activity.APCoreDebugActivity;
import com.ap.android.trunk.sdk.debug.receiver.DebugReceiver;

@Keep
public class DebugUtils {
    private static final String TAG = "DebugUtils";
    /**
     * Serves as both the notification id and the PendingIntent request code, so posting again
     * replaces the same notification and updates the same pending intent.
     */
    private static final int DEBUG_NOTIFICATION_ID = 72938;
    private static final String NOTIFICATION_CHANNEL_ID = "DebugMode";
    private static final String NOTIFICATION_CHANNEL_NAME = "DebugMode";

    /**
     * 注册调试广播接收器:
     * 监听 display, log, debug 三种 scheme 的广播
     * Only a sender holding DUMP (adb's shell) reaches it; other apps' broadcasts are not delivered.
     */
    public static void registerCoreDebugReceiver() {
        LogUtils.i(TAG, "registerCoreDebugReceiver.");
        IntentFilter intentFilter = new IntentFilter();
        // The action must equal this app's package name, and once data schemes are added, the
        // intent must also carry a data URI in one of them. For example, action set to the package
        // name with data "log:..." matches, while the same action with no data does not.
        intentFilter.addAction(APCore.getContext().getPackageName());
        intentFilter.addDataScheme("display");
        intentFilter.addDataScheme("log");
        intentFilter.addDataScheme("debug");
        // From API 33 on, a context-registered receiver must say whether it is exported; it is, for adb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context so it is not tied to any activity's lifetime;
            // each call registers another DebugReceiver, so calling twice delivers each broadcast
            // twice.
            APCore.getContext().getApplicationContext().registerReceiver(new DebugReceiver(), intentFilter, Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
        } else {
            APCore.getContext().getApplicationContext().registerReceiver(new DebugReceiver(), intentFilter, Manifest.permission.DUMP, null);
        }
    }

    /**
     * 屏幕通知: 进入debug模式
     */
    public static void showDebugNotification() {
        LogUtils.i(TAG, "showDebugNotification.");
        NotificationManager manager = (NotificationManager) APCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sound and vibration are cleared before the channel is created, since re-creating a
            // channel with the same id on later calls does not reapply these settings.
            final NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            manager.createNotificationChannel(notificationChannel);
        }

        Notification.Builder builder;
        // API level 26 is the same as O, so the channel-id constructor is used exactly when the
        // channel above exists.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(APCore.getContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(APCore.getContext());
        }

        builder.setContentTitle("测试模式")
                .setContentText("点击进入测试模式-" + AppNameUtils.getAppName(APCore.getContext(), APCore.getContext().getPackageName()))
                .setSmallIcon(android.R.drawable.ic_menu_info_details);
        // Ongoing with auto-cancel off keeps the notification shown after a tap until it is
        // cancelled.
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        Intent intentloge = new Intent(APCore.getContext(), APCoreDebugActivity.class);
        intentloge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE only exists from API 23, so older versions pass FLAG_UPDATE_CURRENT
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setContentIntent(PendingIntent.getActivity(APCore.getContext(), DEBUG_NOTIFICATION_ID, intentloge, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(APCore.getContext(), DEBUG_NOTIFICATION_ID, intentloge, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // build() appeared in API 16; older versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            manager.notify(DEBUG_NOTIFICATION_ID, builder.build());
        } else {
            manager.notify(DEBUG_NOTIFICATION_ID, builder.getNotification());
        }
    }
}
