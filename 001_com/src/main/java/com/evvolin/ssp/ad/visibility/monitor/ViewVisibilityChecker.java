package com.evvolin.ssp.ad.visibility.monitor;

import android.graphics.Rect;
import android.view.View;

/** Tells whether enough of a view is on screen to count as seen. */
class ViewVisibilityChecker {
    private final View view;

    ViewVisibilityChecker(View view) {
        this.view = view;
    }

    /**
     * True when the view is shown, the screen is on, and the visible part of the view is at least
     * {@code ratio} (0..1) of its area.
     */
    boolean validateAdVisible(float ratio) {
        if (view == null || !view.isShown() || !ViewUtils.isScreenOn(view)) {
            return false;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that is not laid out yet never counts as seen.
        if (width <= 0 || height <= 0) {
            return false;
        }
        Rect visible = new Rect();
        // false means the view is fully clipped or off screen.
        if (!view.getGlobalVisibleRect(visible)) {
            return false;
        }
        // long math avoids int overflow on large views. A 100x200 view with 100x120 visible is
        // 60%, so it passes at 0.5. A ratio above 1 never passes.
        long visibleArea = (long) visible.width() * visible.height();
        return visibleArea >= (long) width * height * ratio;
    }
}
