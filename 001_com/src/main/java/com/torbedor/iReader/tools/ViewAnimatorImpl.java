package com.torbedor.iReader.tools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The "pop" of a tapped icon (e.g. an emoji reaction): the view grows to 1.3 times its size and
 * springs back, over the set duration (300 ms by default).
 */
public class ViewAnimatorImpl implements ViewAnimator {

    private static final float PEAK_SCALE = 1.3f;

    private View view;
    private long duration = 300L;
    private AnimatorSet running;

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void setDuration(long durationMs) {
        // Zero or a negative value is ignored, and the previous duration is kept.
        if (durationMs > 0) {
            duration = durationMs;
        }
    }

    @Override
    public void start() {
        if (view == null) {
            return;
        }
        // Resets the scale first, so a repeated tap restarts from 1 rather than from
        // mid-animation.
        cancel();
        ObjectAnimator sx = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, PEAK_SCALE, 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, PEAK_SCALE, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(sx, sy);
        set.setDuration(duration);
        // The overshoot runs past the end and back, so the view dips slightly below its size
        // before resting at 1.
        set.setInterpolator(new OvershootInterpolator());
        running = set;
        set.start();
    }

    @Override
    public void cancel() {
        if (running != null) {
            running.cancel();
            // Cleared so a second cancel does not touch the finished set.
            running = null;
        }
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }
}
