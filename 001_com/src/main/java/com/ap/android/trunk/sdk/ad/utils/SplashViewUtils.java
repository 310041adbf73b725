package com.ap.android.trunk.sdk.ad.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Whether a view can be seen on screen.
 */
public final class SplashViewUtils {
    private SplashViewUtils() {
    }

    /**
     * Shown, attached, and with some of its area on screen.
     */
    public static boolean isViewVisible(View view) {
        return isViewVisible(view, 1);
    }

    /**
     * Shown, attached, and with at least the given percent of its area on screen.
     */
    public static boolean isViewVisible(View view, int percent) {
        // A null, hidden or detached view counts as not visible.
        if (view == null || !view.isShown() || view.getWindowToken() == null) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Long math keeps large views from overflowing. A 100 x 50 view with 50 x 50 on screen
        // passes for any percent up to 50.
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0) {
            return false;
        }
        long visible = (long) rect.width() * rect.height();
        return visible * 100 >= area * percent;
    }
}
