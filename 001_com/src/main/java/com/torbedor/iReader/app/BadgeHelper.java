package com.torbedor.iReader.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

/**
 * The number on the app's launcher icon. The count is kept ("app_badge_count", which the push code
 * adds to) and handed to launchers that take it by broadcast; other launchers draw the badge from
 * the notifications.
 */
public final class BadgeHelper {

    private static final String TAG = "BadgeHelper";
    public static final String KEY_BADGE_COUNT = "app_badge_count";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeHelper() {
    }

    public static void setBadgeCount(Context context, int count) {
        // Negative counts are stored and sent as 0.
        int n = Math.max(0, count);
        // Stored before the context check, so the count is kept even when no broadcast can be
        // sent.
        SPHelper.getInstance().setInt(KEY_BADGE_COUNT, n);
        if (context == null) {
            return;
        }
        ComponentName launcher = getLauncherComponent(context);
        // Without a launch intent for this package there is no component to name in the broadcast.
        if (launcher == null) {
            return;
        }
        // A failure to send is only logged; the stored count stays.
        try {
            Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
            intent.putExtra("badge_count", n);
            intent.putExtra("badge_count_package_name", launcher.getPackageName());
            intent.putExtra("badge_count_class_name", launcher.getClassName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            LOG.E(TAG, "badge broadcast failed", e);
        }
    }

    private static ComponentName getLauncherComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launch = pm == null ? null : pm.getLaunchIntentForPackage(context.getPackageName());
        return launch == null ? null : launch.getComponent();
    }
}
