package com.galtedor.adsdk.comm;

import android.content.Context;

/** dp and px, and the screen size. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest px for positive values; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, so 28. Negative values round toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
