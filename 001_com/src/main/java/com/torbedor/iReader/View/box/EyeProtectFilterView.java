package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The eye-protection overlay: a full-screen window above the apps that lets touches through and
 * tints the screen. color is a colour temperature in kelvin (the read config's default 1500 is a
 * warm orange), intensity the tint's strength and dim the darkening, both in percent.
 */
public class EyeProtectFilterView extends View {

    /**
     * The constructor only computes the colours; the window is not added until attach().
     */
    private final WindowManager mWindowManager;
    private int mTintColor;
    private int mDimColor;
    private boolean mAttached;

    public EyeProtectFilterView(Context context, int color, int intensity, int dim) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        applyValues(color, intensity, dim);
    }

    /** Adds the overlay window and shows it. */
    public void attach() {
        // Adding the same view to the WindowManager twice throws, so a second attach does nothing.
        if (mAttached) {
            return;
        }
        // TYPE_APPLICATION_OVERLAY is the overlay type apps use from Android O on. NOT_TOUCHABLE
        // passes touches through to the apps below, NOT_FOCUSABLE leaves key input with them, and
        // LAYOUT_NO_LIMITS lets the tint cover the system bars.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(this, lp);
        mAttached = true;
        // Needed because a hide() before remove() would otherwise leave a re-added view GONE.
        setVisibility(VISIBLE);
    }

    /** Removes the overlay window. */
    public void remove() {
        if (!mAttached) {
            return;
        }
        mWindowManager.removeView(this);
        // Cleared so a later attach() adds the window again.
        mAttached = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isFilterShown() {
        return mAttached && getVisibility() == VISIBLE;
    }

    public void update(int color, int intensity, int dim) {
        applyValues(color, intensity, dim);
        invalidate();
    }

    private void applyValues(int kelvin, int intensity, int dim) {
        int rgb = kelvinToRgb(kelvin);
        // The alpha comes from the percentage: intensity 50 gives 50 * 255 / 100 = 127.
        mTintColor = Color.argb(percentToAlpha(intensity), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        mDimColor = Color.argb(percentToAlpha(dim), 0, 0, 0);
    }

    private static int percentToAlpha(int percent) {
        // Clamped to 0..100 first, so 150 gives 255 and -5 gives 0; multiplying before dividing
        // keeps integer precision.
        return Math.max(0, Math.min(100, percent)) * 255 / 100;
    }

    /** The colour of a black body at this temperature (1000 K to 40000 K). */
    private static int kelvinToRgb(int kelvin) {
        // Worked example: 1500 K gives t = 15. Then r = 255, g = 99.47 * ln 15 - 161.12 ≈ 108, and
        // b = 0 because t <= 19. The result is rgb(255, 108, 0).
        double t = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double r;
        double g;
        double b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        }
        // At exactly t = 66, r and g come from the first branch and b is already 255.
        if (t >= 66) {
            b = 255;
        } else if (t <= 19) {
            b = 0;
        } else {
            b = 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        }
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(double v) {
        // The cast truncates, so 108.25 becomes 108.
        return (int) Math.max(0, Math.min(255, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tint is painted first and the black dim over it, so dimming darkens the tinted
        // colour rather than being tinted itself.
        canvas.drawColor(mTintColor);
        canvas.drawColor(mDimColor);
    }
}
