package com.torbedor.iReader.read.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Colour helpers for the reading menus. */
public final class ColorUtil {

    /**
     * Holders of cached colours keep the version they saw and compare it with this one to tell
     * when they are stale.
     */
    private static volatile int sThemeVersion;

    private ColorUtil() {
    }

    /** Returns {@code color} with its alpha multiplied by {@code factor} (0..1). */
    public static int applyAlpha(int color, float factor) {
        // factor is clamped to 0..1 first, so alpha stays within 0..255. For example, alpha 128
        // with factor 0.5 gives 64.
        int alpha = Math.round(Color.alpha(color) * clamp(factor));
        // Keeps the RGB bits and puts the new alpha in the top byte.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** Returns {@code color} with alpha set to {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        // Sets the alpha absolutely, ignoring the old one: 0.5 gives round(127.5) = 128.
        int a = Math.round(255 * clamp(alpha));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** A round seek-bar thumb of the given diameter in pixels. */
    public static Drawable createThumbDrawable(Context context, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(1, withAlpha(Color.BLACK, 0.1f));
        drawable.setSize(size, size);
        return drawable;
    }

    /** Called when the reading theme changes; cached colours become stale. */
    public static void onThemeChanged() {
        sThemeVersion++;
    }

    public static int getThemeVersion() {
        return sThemeVersion;
    }

    private static float clamp(float f) {
        return f < 0f ? 0f : (f > 1f ? 1f : f);
    }
}
