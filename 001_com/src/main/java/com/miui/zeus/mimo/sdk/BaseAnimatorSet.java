package com.miui.zeus.mimo.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * An animation of one view built from several animators played as a set. The subclass adds its
 * animators in applyAnimation; duration and repetition set here are given to each of them when
 * the animation starts.
 */
public abstract class BaseAnimatorSet {
    private final AnimatorSet animatorSet = new AnimatorSet();
    private long duration = 500;
    private int repeatCount;
    private int repeatMode = ValueAnimator.RESTART;

    public abstract void applyAnimation(View view);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void start(View view) {
        // Runs first because it adds the animators that the loop below configures.
        applyAnimation(view);
        for (Animator animator : animatorSet.getChildAnimations()) {
            animator.setDuration(duration);
            // Only ValueAnimators repeat. Other animators in the set get the duration alone.
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatCount(repeatCount);
                ((ValueAnimator) animator).setRepeatMode(repeatMode);
            }
        }
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.cancel();
    }
}
