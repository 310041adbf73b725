package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;

import java.util.List;

/**
 * The screen's cutout (notch) and the insets the reader keeps clear of it. setupWindow or
 * initWindow read them from a window once it is attached; until then there is no cutout.
 *
 * <p>Insets are {left, top, right, bottom} in pixels.
 */
public class ScreenUtil {

    /**
     * readCutout sets hasCutout, isNotchScreen and isDiffScreen together, so after it runs they
     * hold the same value.
     */
    public static boolean hasCutout;
    public static boolean isNotchScreen;
    public static boolean isDiffScreen;
    public static boolean hasTopInset;
    /** Height of the cutout; the reader moves its top line below it. */
    public static int cutoutHeight;
    /** The smallest distance from the side that keeps text clear of the cutout. */
    public static int cutoutMargin;
    public static int cutoutMinLeft;
    /** Width of the cutout in the top edge. */
    private static int cutoutWidth;
    /** Padding the reader uses at the sides in landscape, and the fill padding of the pages. */
    public static int sideInset;
    public static int fillPadding;
    public static boolean needFillPadding;
    /**
     * Read once, when the class loads, from the system's resources; 0 when the dimension is not
     * found or reading it throws.
     */
    public static int statusBarHeight = readStatusBarHeight();
    public static boolean isImmersiveStatusBar = true;
    public static boolean isTranslucentStatusBar = true;
    public static boolean orientationSensorEnabled = true;

    /**
     * Order is left, top, right, bottom. getInsets hands out copies, so callers cannot change what
     * is stored here.
     */
    private static final int[] insets = new int[4];

    private static int readStatusBarHeight() {
        try {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    /** Lets the window draw into the cutout and reads the cutout once the window is attached. */
    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Lets content lay out into the cutout on the short edges, so the reader pads around
            // it itself with the insets read below.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        final View decor = window.getDecorView();
        // Read on a later pass of the main thread, once the decor is attached. Before that
        // getRootWindowInsets gives null and readCutout returns without reading anything.
        decor.post(() -> readCutout(decor.getRootWindowInsets()));
    }

    public static void initWindow(Window window) {
        setupWindow(window);
    }

    /**
     * Synchronized so two posted reads do not interleave their writes. The getters read the fields
     * without the lock.
     */
    private static synchronized void readCutout(WindowInsets windowInsets) {
        if (windowInsets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            // Only the flags are cleared. The insets and sizes keep their last values, so their
            // users check hasCutout first.
            hasCutout = isNotchScreen = isDiffScreen = hasTopInset = needFillPadding = false;
            return;
        }
        insets[0] = cutout.getSafeInsetLeft();
        insets[1] = cutout.getSafeInsetTop();
        insets[2] = cutout.getSafeInsetRight();
        insets[3] = cutout.getSafeInsetBottom();
        hasCutout = isNotchScreen = isDiffScreen = true;
        hasTopInset = insets[1] > 0;
        // The largest of top, left and right; the bottom does not count. A top inset of 80 in
        // portrait gives 80, and a left inset of 80 in landscape also gives 80.
        cutoutHeight = Math.max(insets[1], Math.max(insets[0], insets[2]));
        List<Rect> rects = cutout.getBoundingRects();
        int width = 0;
        int minLeft = 0;
        for (Rect r : rects) {
            // Only rects on the top edge count: width is the widest of them, and minLeft is the
            // leftmost start.
            if (r.top == 0) {
                width = Math.max(width, r.width());
                minLeft = minLeft == 0 ? r.left : Math.min(minLeft, r.left);
            }
        }
        cutoutWidth = width;
        cutoutMinLeft = minLeft;
        // A fixed margin that does not depend on the cutout's size.
        cutoutMargin = Util.dipToPixel2(8);
        sideInset = cutoutHeight;
        fillPadding = cutoutHeight;
        needFillPadding = cutoutHeight > 0;
    }

    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the screen in front draws under the status bar. */
    public static boolean isImmersive() {
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        // Either a translucent status bar or fullscreen counts as immersive.
        return (flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int[] getInsets() {
        return insets.clone();
    }

    public static int[] getScreenInsets() {
        return getInsets();
    }

    public static int[] getSafeInsets() {
        return getInsets();
    }

    public static int[] getScreenPaddings() {
        return getInsets();
    }

    public static int[] getPaddingOffsets() {
        return getInsets();
    }

    public static int getTopInset() {
        return insets[1];
    }

    public static int getLeftInset() {
        return insets[0];
    }

    public static int getLeftOffset() {
        return insets[0];
    }

    public static int getCutoutWidth() {
        return cutoutWidth;
    }

    /** Whether content must move right, clear of a cutout at the left (landscape). */
    public static boolean needLeftPadding() {
        // hasCutout is checked because insets[0] keeps its old value after a read that found no
        // cutout.
        return hasCutout && insets[0] > 0;
    }

    public static boolean needTopPadding() {
        return hasCutout && insets[1] > 0;
    }

    public static boolean needExtraPadding() {
        return needLeftPadding();
    }
}
