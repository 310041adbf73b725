package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.plugin.PluginRely;

import reader.statusbar.StatusBarUtil;

/**
 * Gives the shelf its status bar back when a book closes: a reader that ran over the status bar
 * (full screen) leaves it hidden, and the icons take the shelf's colour again (dark by day, light
 * at night).
 */
public final class ShelfStatusBarHelper {

    private ShelfStatusBarHelper() {
    }

    public static void apply(Activity activity, boolean overStatus) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (overStatus) {
            // The full-screen flag is cleared only when the reader ran over the status bar;
            // otherwise the window's flags stay untouched.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Dark icons by day, light at night.
        StatusBarUtil.setLightStatusBar(activity, !PluginRely.getEnableNight());
    }
}
