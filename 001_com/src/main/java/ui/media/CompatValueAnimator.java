/*
 * ValueAnimator that adds pause and resume on SDK versions below 19, where it emulates them by
 * cancelling and later restarting at the saved play time; from 19 on it defers to the platform.
 * The static factories mirror the ValueAnimator of-methods but return this subclass, so the
 * emulation applies.
 */
package ui.media;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;

public class CompatValueAnimator extends ValueAnimator {

    private boolean paused = false;
    private long pausedPlayTime = 0;
    private long startTime = 0;

    public static CompatValueAnimator createFloat(float... values) {
        CompatValueAnimator animator = new CompatValueAnimator();
        animator.setFloatValues(values);
        return animator;
    }

    public static CompatValueAnimator createInt(int... values) {
        CompatValueAnimator animator = new CompatValueAnimator();
        animator.setIntValues(values);
        return animator;
    }


    public static CompatValueAnimator createObject(TypeEvaluator evaluator, Object... values) {
        CompatValueAnimator animator = new CompatValueAnimator();
        animator.setObjectValues(values);
        animator.setEvaluator(evaluator);
        return animator;
    }

    public static CompatValueAnimator createWithHolders(PropertyValuesHolder... values) {
        CompatValueAnimator animator = new CompatValueAnimator();
        animator.setValues(values);
        return animator;
    }

    @Override
    public boolean isPaused() {
        if (Build.VERSION.SDK_INT >= 19) {
            return super.isPaused();
        }
        return paused;
    }

    @Override
    public void pause() {
        // Pausing twice is a no-op, so a second call cannot overwrite the saved play time.
        if (isPaused()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            super.pause();
            paused = true;
        } else {
            paused = true;
            // The play time is saved before cancel, which stops the animation and notifies
            // listeners of cancel and end.
            pausedPlayTime = getCurrentPlayTime();
            cancel();
        }
    }

    @Override
    public void resume() {
        if (Build.VERSION.SDK_INT >= 19) {
            super.resume();
            paused = false;
        } else {
            // Only a paused animator restarts. The start delay is cleared so the seek to the saved
            // time takes effect at once, and the delay stays 0 afterwards.
            if (paused) {
                setStartDelay(0);
                start();
                setCurrentPlayTime(pausedPlayTime);
            }
        }
        paused = false;
    }

    @Override
    public void start() {
        super.start();
    }
}
