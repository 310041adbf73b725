package com.telrono.advlib.__remote__.ui.banner.support.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

/**
 * Sizes and values of the JSON view styles: dp to px, style strings such as "12dp", "8px" or
 * "10" (dp) to px, and lenient boolean/float parsing.
 */
public final class DimenUtils {
    private static final Random RANDOM = new Random();

    private DimenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive sizes to the nearest pixel; e.g. 10dp at density 2.75 is 27.5
        // + 0.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A style size in px: "12dp"/"12dip"/"12" are dp, "8px" is px, "14sp" is sp; bad text is 0. */
    public static int stringToPx(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // Trimmed and lower-cased so " 12DP " parses.
        String v = value.trim().toLowerCase();
        try {
            if (v.endsWith("px")) {
                // px is truncated, not rounded: "8.9px" gives 8.
                return (int) Float.parseFloat(v.substring(0, v.length() - 2));
            }
            if (v.endsWith("sp")) {
                float sp = Float.parseFloat(v.substring(0, v.length() - 2));
                return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
            }
            if (v.endsWith("dip")) {
                return dp2px(context, Float.parseFloat(v.substring(0, v.length() - 3)));
            }
            if (v.endsWith("dp")) {
                return dp2px(context, Float.parseFloat(v.substring(0, v.length() - 2)));
            }
            // A bare number is dp: "10" at density 3 gives 30px.
            return dp2px(context, Float.parseFloat(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "true"/"1" are true; anything else, null included, is false. */
    public static boolean parseBoolean(String value) {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    /** The number in {@code value}, or 0 when there is none. */
    public static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** A random int in [min, max). */
    public static int randomInt(int min, int max) {
        // An empty or reversed range returns min instead of throwing; e.g. (3, 3) gives 3.
        return max <= min ? min : min + RANDOM.nextInt(max - min);
    }
}
