/*
 * Switches MIUI's dark status bar mode using the dark-mode flag read from
 * MiuiWindowManager.LayoutParams. It works either on a window through its setExtraFlags method or
 * on a view's layout params through updateViewLayout. On API 23 and up both methods also set the
 * standard light status bar flag on the view. Each returns false when the MIUI classes or members
 * are missing.
 */
package ui.darkmode;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Method;

public class MiuiStatusBarHelper {
    public static boolean setMiuiDarkModeWindow(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                if (layoutParams == null) {
                    return false;
                }
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The flag is passed as the mask, so only that bit changes: set when dark, cleared
                // otherwise.
                setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
                // on API 23+ the system light status bar flag is applied as well
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        View decorView = window.getDecorView();
                        // setSystemUiVisibility replaces the whole visibility value, dropping any
                        // other flags on the decor view.
                        decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
                result = true;
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        return result;
    }

    /**
     * Unlike the window variant, extraFlags receives a whole value, the flag or 0, not a value and
     * a mask. updateViewLayout applies it only if wm holds view; otherwise it throws, and the
     * error is printed and false returned.
     */
    public static boolean setMiuiDarkModeView(WindowManager wm,
            WindowManager.LayoutParams wl, View view, boolean dark) {
        boolean result = false;
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            if (dark) {
                Util.setField(wl, "extraFlags", darkModeFlag);
            } else {
                Util.setField(wl, "extraFlags", 0);
            }
            wm.updateViewLayout(view, wl);
            // on API 23+ the system light status bar flag is applied as well
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dark) {
                    view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
