package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colors the status bar of an activity. While it is off the window's own color is left alone.
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean statusBarTintEnabled;
    private int statusBarTintColor;

    public SystemBarTintManager(Activity activity) {
        this.window = activity.getWindow();
        // Starts from the window's current color, so enabling without setting a color keeps that
        // color.
        this.statusBarTintColor = window.getStatusBarColor();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        // Turning it off changes neither the flags nor the color.
        if (enabled) {
            // The status bar color applies only with system bar backgrounds drawn and translucent
            // status off.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarTintColor);
        }
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintColor = color;
        // While off, the color is stored and applied on the next enable.
        if (statusBarTintEnabled) {
            window.setStatusBarColor(color);
        }
    }
}
