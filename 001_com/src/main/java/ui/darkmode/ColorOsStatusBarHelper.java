/*
 * Applies a dark status bar on ColorOS, either to a window's decor view or to a single view, and
 * reports whether the device is ColorOS.
 */
package ui.darkmode;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class ColorOsStatusBarHelper {
    public static final int MIN_SDK_JELLY_BEAN = 16;

    /**
     * Whether the ColorBuild class is present decides the return value: true on ColorOS even when
     * no flag was applied. setSystemUiVisibility replaces all flags, so on API 23 and up the
     * SystemUiDarkMode call overwrites the value set just before.
     */
    public static boolean setColorOsDarkModeWindow(Window window, boolean dark) {
        try {
            // only available on ColorOS
            Class.forName("com.color.os.ColorBuild");
        } catch (ClassNotFoundException classNotFoundException) {
            return false;
        }

        // 0x10: ColorOS dark status bar icon flag
        if (dark) {
            // A dark request below API 16 changes nothing.
            if (Build.VERSION.SDK_INT >= MIN_SDK_JELLY_BEAN) {
                window.getDecorView().setSystemUiVisibility(0x10 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SystemUiDarkMode.applyWindowDarkMode(window, dark);
        }

        return true;
    }

    /**
     * Same steps as the window variant, applied directly to the view.
     */
    public static boolean setColorOsDarkModeView(View view, boolean dark) {
        try {
            // only available on ColorOS
            Class.forName("com.color.os.ColorBuild");
        } catch (ClassNotFoundException classNotFoundException) {
            return false;
        }

        // 0x10: ColorOS dark status bar icon flag
        if (dark) {
            if (Build.VERSION.SDK_INT >= MIN_SDK_JELLY_BEAN) {
                view.setSystemUiVisibility(0x10 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SystemUiDarkMode.applyViewDarkMode(view, dark);
        }

        return true;
    }
}
