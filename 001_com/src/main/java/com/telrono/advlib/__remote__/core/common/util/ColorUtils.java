package com.telrono.advlib.__remote__.core.common.util;

import android.graphics.Color;

/** Colour helpers of the ad views. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** Mixes {@code color} with white: amount 0 keeps it, 1 gives white (alpha kept). */
    public static int lighten(float amount, int color) {
        // Clamped to 0..1. Example: 0x80FF0000 at 0.5 gives red 255, green and blue 0 +
        // round(127.5) = 128, and alpha stays 0x80.
        float a = Math.max(0f, Math.min(1f, amount));
        int r = Color.red(color) + Math.round((255 - Color.red(color)) * a);
        int g = Color.green(color) + Math.round((255 - Color.green(color)) * a);
        int b = Color.blue(color) + Math.round((255 - Color.blue(color)) * a);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
