/*
 * Sets the standard light status bar flag, which turns status bar icons dark, on a view or on a
 * window's decor view; turning dark off leaves only the fullscreen layout flag.
 */
package ui.darkmode;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.Window;

/**
 * The flag exists from API 23, and the callers shown check the version first. Both methods replace
 * all visibility flags and always return true.
 */
@SuppressLint("InlinedApi")
public class SystemUiDarkMode {
    public static boolean applyViewDarkMode(View view, boolean isDark) {
        if (isDark) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        return true;
    }

    public static boolean applyWindowDarkMode(Window window, boolean isDark) {
        if (isDark) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        return true;
    }
}
