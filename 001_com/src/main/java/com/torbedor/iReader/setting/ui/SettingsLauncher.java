package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the settings screens: the app settings, or the reader settings of one kind
 * (ActivityReaderSetting.TYPE_*).
 */
public final class SettingsLauncher {

    private SettingsLauncher() {
    }

    /** The app settings. */
    public static void launch(Activity activity) {
        // A null activity does nothing.
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ActivityMySetting.class));
    }

    public static void start(Activity activity) {
        // Same as launch(activity).
        launch(activity);
    }

    /** The reader settings of this kind ("default", "cartoon", "chm", "pdf"). */
    public static void launch(Activity activity, String type) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityReaderSetting.class);
        // The type is put into the intent unchecked.
        intent.putExtra(ActivityReaderSetting.KEY_SETTING_TYPE, type);
        activity.startActivity(intent);
    }
}
