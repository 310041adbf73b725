package yunos.ui.util;

import android.view.Window;

import java.lang.reflect.Method;

/**
 * Reflection access to YunOS's system bar API (com.aliyun.ams.systembar.SystemBarColorManager).
 * On other systems newInstance returns null and nothing is changed.
 */
public final class ReflectHelper {

    private static final String MANAGER_CLASS = "com.aliyun.ams.systembar.SystemBarColorManager";

    private ReflectHelper() {
    }

    public static final class View {
        /** YunOS's flag for black status bar text. */
        public static final int SYSTEM_UI_FLAG_TEXT_BLACK = 0x00000010;

        private View() {
        }
    }

    public static final class SystemBarColorManager {

        private SystemBarColorManager() {
        }

        /** A manager for the window, or null when the system has none. */
        public static Object newInstance(Window window) {
            try {
                Class<?> clazz = Class.forName(MANAGER_CLASS);
                // This needs a public constructor taking a Window. A missing class, a missing
                // constructor or a throwing constructor all give null.
                return clazz.getConstructor(Window.class).newInstance(window);
            } catch (Throwable e) {
                return null;
            }
        }

        public static void setStatusBarDarkMode(Object manager, Window window, boolean dark) {
            if (manager == null) {
                return;
            }
            try {
                // The method is looked up by name on each call. A manager without it is left
                // unchanged.
                Method method = manager.getClass().getMethod("setStatusBarDarkMode", Window.class, boolean.class);
                method.invoke(manager, window, dark);
            } catch (Throwable e) {
                // not available on this system
            }
        }
    }
}
