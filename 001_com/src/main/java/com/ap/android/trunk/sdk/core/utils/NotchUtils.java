package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen ad windows on screens with a display cutout: whether the area beside the cutout
 * (the status bar) is drawn into or left black.
 */
public final class NotchUtils {
    private static final NotchUtils INSTANCE = new NotchUtils();

    private NotchUtils() {
    }

    public static NotchUtils getInstance() {
        return INSTANCE;
    }

    private static void setCutoutMode(Window window, int mode) {
        // Cutout modes exist only from API 28; older devices are left unchanged.
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = mode;
        // The changed params take effect only once set back on the window.
        window.setAttributes(lp);
    }

    /** A dialog's window may draw beside the cutout. */
    public static void adaptDialog(Dialog dialog) {
        if (dialog != null) {
            // A dialog without a window is passed on as null and ignored there.
            setCutoutMode(dialog.getWindow(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }

    /** Full screen, drawing beside the cutout too; then onDone runs, when given. */
    public void setStatusUse(Activity activity, Runnable onDone) {
        apply(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, onDone);
    }

    /** Full screen, leaving the cutout's edge black; then onDone runs, when given. */
    public void setStatusDontUse(Activity activity, Runnable onDone) {
        apply(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, onDone);
    }

    private void apply(Activity activity, int mode, Runnable onDone) {
        if (activity != null) {
            Window window = activity.getWindow();
            // Full screen hides the status bar. The cutout mode then decides whether content draws
            // into that strip.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setCutoutMode(window, mode);
        }
        // onDone runs even when the activity is null, at once, on the caller's thread.
        if (onDone != null) {
            onDone.run();
        }
    }
}
