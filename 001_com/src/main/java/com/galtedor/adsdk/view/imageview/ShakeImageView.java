package com.galtedor.adsdk.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The phone icon of a shake ad: it rocks about its centre, over and over, until stopped.
 */
public class ShakeImageView extends AppCompatImageView {
    private static final long SHAKE_DURATION = 1000;

    public ShakeImageView(Context context) {
        super(context);
    }

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startShake() {
        startShake(null);
    }

    /** The listener hears each round of the shake (start, repeat, end). */
    public void startShake(Animation.AnimationListener listener) {
        RotateAnimation rotate = new RotateAnimation(-20f, 20f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(SHAKE_DURATION);
        // Two back-and-forth swings in each 1000 ms round.
        rotate.setInterpolator(new CycleInterpolator(2));
        rotate.setRepeatCount(Animation.INFINITE);
        // Waits 300 ms before the rocking starts.
        rotate.setStartOffset(300);
        // With INFINITE repeats, the listener hears a repeat after each round.
        if (listener != null) {
            rotate.setAnimationListener(listener);
        }
        startAnimation(rotate);
    }

    /**
     * Clearing the animation puts the icon back at rest.
     */
    public void stopShake() {
        clearAnimation();
    }
}
