/*
 * Turns on a dark status bar on YunOS. For an activity window it uses the SystemBarColorManager
 * reflection helper; for a single view it sets visibility flags after checking that the system bar
 * class can be loaded.
 */
package ui.darkmode;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.torbedor.iReader.app.IreaderApplication;

import yunos.ui.util.ReflectHelper;

public class YunOsStatusBarHelper {
    /**
     * A null helper instance or any thrown error gives false.
     */
    public static boolean setYunOsDarkModeActivity(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        try {
            Object instance = ReflectHelper.SystemBarColorManager.newInstance(window);
            if (instance != null) {
                ReflectHelper.SystemBarColorManager.setStatusBarDarkMode(instance, window, dark);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean setYunOsDarkModeView(View view, boolean dark) {
        // only available on YunOS
        try {
            // loadClass throws instead of returning null, so a missing class reaches the catch;
            // only ClassNotFoundException is caught, and other errors propagate.
            Class clazz = IreaderApplication.getInstance().getClassLoader().loadClass(
                              "com.aliyun.ams.systembar.SystemBarColorManager");
            if (clazz != null) {
                // A dark request below API 23 sets no flags but still returns true; a light
                // request sets only the fullscreen layout flag.
                if (dark) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.setSystemUiVisibility(
                                ReflectHelper.View.SYSTEM_UI_FLAG_TEXT_BLACK
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }
                } else {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }
}
