package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

/**
 * The status and navigation bars: hiding and showing them (the reader is full screen), their
 * colors, and dialogs that must not bring the navigation bar back.
 */
public class SystemBarUtil {

    /** The navigation bar color in night mode. */
    public static final int NIGHT_NAVIGATION_BAR_COLOR = 0xFF161616;

    /**
     * These flags are always set and cleared as one set. Close ORs them in and open masks out
     * exactly these, so any other visibility bits on the decor view stay as they were.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * Black until setDefaultNavigationBarColor is called. Day mode always falls back to this
     * value.
     */
    private static int defaultNavigationBarColor = Color.BLACK;

    /** Hides the navigation bar; a swipe shows it for a moment. */
    public static void closeNavigationBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS);
    }

    /**
     * Undoes only what closeNavigationBar set; flags from dialogWindowHideNavigationBar or other
     * callers are left in place.
     */
    public static void openNavigationBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~IMMERSIVE_FLAGS);
    }

    public static void setNavVisibility(boolean visible, Activity activity) {
        if (visible) {
            openNavigationBar(activity);
        } else {
            closeNavigationBar(activity);
        }
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (window == null) {
            return;
        }
        try {
            // The navigation bar color takes effect only while the window draws the system bar
            // backgrounds, so the flag is added first. Any throw is logged, so a failed color
            // change never reaches the caller.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /** The navigation bar color of day mode, as the system gave it at the start. */
    public static void setDefaultNavigationBarColor(int color) {
        defaultNavigationBarColor = color;
    }

    public static int getDefaultNavigationBarColor() {
        return defaultNavigationBarColor;
    }

    /** Gives the view's screen the navigation bar color of the current day or night mode. */
    public static void adjustNavigationBarColorForDayOrNightMode(View view) {
        Activity activity = view == null ? null : activityOf(view.getContext());
        if (activity == null) {
            return;
        }
        boolean night = false;
        try {
            // If the reading config cannot be read, the screen keeps the day color.
            night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        } catch (Throwable e) {
            LOG.e(e);
        }
        setNavigationBarColor(activity.getWindow(), night ? NIGHT_NAVIGATION_BAR_COLOR : defaultNavigationBarColor);
    }

    private static Activity activityOf(Context context) {
        // A view's context can be a wrapper around its activity, such as a themed context. Unwrap
        // until an Activity turns up. The result is null when the chain ends without one, for
        // example with the application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A dialog window that gets the focus makes the system show the navigation bar. The window is
     * kept unfocusable while it is shown (dialogWindowFocusNotAle), given the full-screen flags
     * (dialogWindowHideNavigationBar), and then made focusable again
     * (dialogWindowClearFocusNotAle).
     */
    public static void dialogWindowFocusNotAle(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void dialogWindowClearFocusNotAle(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void dialogWindowHideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // Beyond the immersive flags, a dialog also hides the status bar. Layout stable keeps the
        // content insets fixed while the bars come and go. Nothing here clears these flags again.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** A tint manager for the status bar of the activity, on or off. */
    public static SystemBarTintManager getSystemBar(Activity activity, boolean enabled) {
        SystemBarTintManager manager = new SystemBarTintManager(activity);
        manager.setStatusBarTintEnabled(enabled);
        return manager;
    }

    /**
     * A null manager is ignored.
     */
    public static void setSystemBarEnabled(SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    /** Shows the status bar of a full-screen activity. */
    public static void setSystemBarNoFull(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Both the window flag and the view flag can hide the status bar, so both are cleared.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
