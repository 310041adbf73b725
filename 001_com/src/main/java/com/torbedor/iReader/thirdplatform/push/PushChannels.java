package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

/**
 * The app's notification channels. {@link #getChannelId} makes sure the channel exists (Android 8
 * and later) and gives its id: 1 push messages, 2 audio playback, 3 warnings, 4 reading reminders.
 */
public final class PushChannels {

    private PushChannels() {
    }

    public static String getChannelId(int type) {
        String id;
        String name;
        int importance;
        // Any type other than 2, 3 or 4, including 1, gets the message channel.
        switch (type) {
            case 2:
                id = "channel_audio";
                name = "Audio";
                // Low importance means playback notifications make no sound.
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case 3:
                id = "channel_warning";
                name = "Warnings";
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case 4:
                id = "channel_read_recall";
                name = "Reading reminders";
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            default:
                id = "channel_push";
                name = "Messages";
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
        }
        ensureChannel(id, name, importance);
        return id;
    }

    private static void ensureChannel(String id, String name, int importance) {
        // Below Android 8 there are no channels, but the id is still returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationManager nm = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is only created when missing. A changed name or importance here does not
            // reach devices that already have the channel.
            if (nm != null && nm.getNotificationChannel(id) == null) {
                nm.createNotificationChannel(new NotificationChannel(id, name, importance));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
