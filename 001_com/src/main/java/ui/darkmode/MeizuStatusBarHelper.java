/*
 * Sets Meizu's dark status bar flags through reflection on WindowManager.LayoutParams, for an
 * activity window or for a view added through a WindowManager. Each method reads the private
 * meizuFlags field, sets or clears one bit, and writes the params back. Each returns false when
 * reflection fails.
 */
package ui.darkmode;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;

public class MeizuStatusBarHelper {
    /**
     * Returns false for a null window or when the meizuFlags field cannot be read or written; the
     * translucent status flag applied before that stays in place.
     */
    public static boolean setMeizuDarkMode(Window window, boolean dark) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // From KITKAT on this also sets a translucent status bar before applying the dark
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(lp);
            }
            try {
                // Looks the field up on the runtime class of lp, not on WindowManager.LayoutParams
                // itself.
                Field meizuFlags = lp.getClass().getDeclaredField("meizuFlags");
                meizuFlags.setAccessible(true);
                int flags = meizuFlags.getInt(lp);
                // 0x40: Meizu dark status bar flag on older releases
                flags = dark ? flags | 0x40
                        : flags & (~0x40);
                meizuFlags.setInt(lp, flags);
                // Changing the field alone has no effect until the params are set on the window
                // again.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                Log.e("anet.CookieManager", "setImmersedWindow: failed");
            }
        }
        return false;
    }

    /**
     * Takes the bit from the static MEIZU_FLAG_DARK_STATUS_BAR_ICON field, so no bit value is
     * written in code. Catching Throwable turns any failure, including a missing field, into
     * false.
     */
    public static boolean setMeizuDarkIcon(Window window, boolean darkIcon) {
        try {
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                                 .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                                   .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The field is static, so it is read with a null receiver.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SystemUiDarkMode.applyWindowDarkMode(window, darkIcon);
                }

                return true;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }

        return false;
    }

    /**
     * For views added through wm, the updated params reach the view only through updateViewLayout.
     * Any failure, including a null wm or lp, is logged and gives false.
     */
    public static boolean setMeizuDarkIconForView(WindowManager wm,
            WindowManager.LayoutParams lp, View view, boolean darkIcon) {
        try {
            Field darkFlag = WindowManager.LayoutParams.class
                             .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                               .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkIcon) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            wm.updateViewLayout(view, lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemUiDarkMode.applyViewDarkMode(view, darkIcon);
            }

            return true;
        } catch (Throwable e) {
            LOG.e(e);
        }

        return false;
    }
}
