package com.telrono.advlib.__remote__.core.common.util;

import android.content.Context;

/** dp to px, and the screen's dpi. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel. Example: 10 dp at density 2.625
        // gives 26.25 + 0.5, which is 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
