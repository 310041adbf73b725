package com.evvolin.ssp.ad.statusbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen sizes and density as the ad views need them. */
public final class ScreenInfo {
    private static final ScreenInfo INSTANCE = new ScreenInfo();

    private ScreenInfo() {
    }

    public static ScreenInfo getInstance() {
        return INSTANCE;
    }

    public static int dp2px(float dp) {
        // Uses the system density, not a context's. Adding 0.5 rounds positive values: 3 dp at
        // density 1.5 gives 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public double getDensity(Context context) {
        return metrics(context).density;
    }

    public int getScreenWidth(Context context) {
        // The usable width, which may leave out system bars, unlike getScreenRealWidth.
        return metrics(context).widthPixels;
    }

    public int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Full width of the display, system bars included. */
    public int getScreenRealWidth(Context context) {
        return realSize(context).x;
    }

    /** Full height of the display, system bars included. */
    public int getScreenRealHeight(Context context) {
        return realSize(context).y;
    }

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    private static Point realSize(Context context) {
        Point point = new Point();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a context or window manager it falls back to the metrics size, which may leave
        // out system bars.
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            DisplayMetrics dm = metrics(context);
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }
}
