package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * The notifications of the plugins' subscriptions (PluginRely.startService with
 * SERVICE_FLAG_SUBSCRIBE): show or update one (extras "id", "title", "content", optional
 * "progress"/"max" for a progress bar and "url" opened on a tap) or clear one ("id") or all
 * (no id). The service stops itself after each command.
 */
public class SubscribeService extends Service {

    private static final String TAG = "SubscribeService";

    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_MAX = "max";
    public static final String KEY_URL = "url";

    /** Notification ids of this service start here, apart from the other notices. */
    private static final int ID_BASE = 0x5000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Catching Throwable lets a failing command still reach stopSelf.
        try {
            handle(intent);
        } catch (Throwable t) {
            LOG.e(t);
        }
        // stopSelf(startId) stops only if no later command has arrived. START_NOT_STICKY means the
        // service is not restarted after being killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String action = intent.getAction();
        // Missing extras count as an empty bundle.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        int id = ID_BASE + extras.getInt(KEY_ID, 0);
        if (PluginRely.SUBSCRIBE_ACTION_CLEAR_NOTIFICATION.equals(action)) {
            // Without an id, cancelAll removes every notification this app has posted, not only
            // this service's.
            if (extras.containsKey(KEY_ID)) {
                nm.cancel(id);
            } else {
                nm.cancelAll();
            }
            return;
        }
        // Show and update both notify under the same id, which replaces that notification. Update
        // only adds onlyAlertOnce, so it does not sound again.
        boolean update = PluginRely.SUBSCRIBE_ACTION_UPDATE_NOTIFICATION.equals(action);
        if (!update && !PluginRely.SUBSCRIBE_ACTION_SHOW_NOTIFICATION.equals(action)) {
            LOG.D(TAG, "unknown action " + action);
            return;
        }
        nm.notify(id, build(extras, update));
    }

    private Notification build(Bundle extras, boolean update) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, PushChannels.getChannelId(1))
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(extras.getString(KEY_TITLE, ""))
                .setContentText(extras.getString(KEY_CONTENT, ""))
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(update)
                .setAutoCancel(true);
        int max = extras.getInt(KEY_MAX, 0);
        // A progress bar appears only when max > 0. Progress is clamped to 0..max, so 150 of 100
        // shows as full.
        if (max > 0) {
            b.setProgress(max, Math.max(0, Math.min(max, extras.getInt(KEY_PROGRESS, 0))), false);
        }
        String url = extras.getString(KEY_URL);
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent, the notification has no tap action.
        if (open != null) {
            if (!TextUtils.isEmpty(url)) {
                open.putExtra(KEY_URL, url);
            }
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The raw id is the request code, so each notification keeps its own PendingIntent.
            // UPDATE_CURRENT replaces the url of an earlier one with the same id.
            b.setContentIntent(PendingIntent.getActivity(this, extras.getInt(KEY_ID, 0), open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return b.build();
    }
}
