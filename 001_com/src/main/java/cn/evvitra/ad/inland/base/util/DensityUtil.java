package cn.evvitra.ad.inland.base.util;

import android.content.Context;
import android.content.res.Resources;

/** px to dp for the click position macros. */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** {@code px} in dp, rounded; with no context the system density is used. */
    public static int px2dip(Context context, float px) {
        float density = context == null ? Resources.getSystem().getDisplayMetrics().density
                : context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 150 px at density 2.75 is 54.55, plus 0.5, cast down
        // to 55.
        return (int) (px / density + 0.5f);
    }
}
