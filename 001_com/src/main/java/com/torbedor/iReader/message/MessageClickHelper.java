package com.torbedor.iReader.message;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.setting.ui.ActivityNotificationSetting;

/**
 * Clicks on message rows that lead out of the message list.
 */
public final class MessageClickHelper {

    private MessageClickHelper() {
    }

    /** The "turn off such messages" row opens the notification settings. */
    public static void onOffMoreClick() {
        Activity activity = APP.getCurrActivity();
        // With no screen, or one that is finishing, the tap does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The settings are started from the current activity, so no new task is needed.
        activity.startActivity(new Intent(activity, ActivityNotificationSetting.class));
    }
}
