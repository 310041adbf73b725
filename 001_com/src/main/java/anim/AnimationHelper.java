package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Small helpers that build and start view animations for the shelf, cloud shelf and read
 * history screens. The {@code Animation} based helpers start on the view at once; the
 * {@code Animator} based ones start too, except {@link #createMoveAnimator}, which only builds.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    // ---- view Animation (android.view.animation) ----

    /** Fades {@code view} from {@code fromAlpha} to {@code toAlpha}. */
    public static Animation animateAlpha(View view, float fromAlpha, float toAlpha, long duration,
                                         Boolean fillAfter, Animation.AnimationListener listener) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        return start(view, anim, duration, fillAfter, listener);
    }

    /** Same as {@link #animateAlpha}. */
    public static Animation alphaAnimation(View view, float fromAlpha, float toAlpha, long duration,
                                           Boolean fillAfter, Animation.AnimationListener listener) {
        return animateAlpha(view, fromAlpha, toAlpha, duration, fillAfter, listener);
    }

    /** Same as {@link #animateAlpha}. */
    public static Animation startAlpha(View view, float fromAlpha, float toAlpha, long duration,
                                       Boolean fillAfter, Animation.AnimationListener listener) {
        return animateAlpha(view, fromAlpha, toAlpha, duration, fillAfter, listener);
    }

    /** Scales {@code view} around its centre; x and y ranges are given as from/to pairs. */
    public static Animation animateScale(View view, float fromX, float toX, float fromY, float toY,
                                         long duration, Boolean fillAfter,
                                         Animation.AnimationListener listener) {
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        return start(view, anim, duration, fillAfter, listener);
    }

    /** Same as {@link #animateScale}. */
    public static Animation scaleAnimation(View view, float fromX, float toX, float fromY, float toY,
                                           long duration, Boolean fillAfter,
                                           Animation.AnimationListener listener) {
        return animateScale(view, fromX, toX, fromY, toY, duration, fillAfter, listener);
    }

    /**
     * Moves {@code view} with a {@link TranslateAnimation}; the arguments follow its
     * constructor (type/value pairs for fromX, toX, fromY, toY). The end position is kept.
     */
    public static Animation animateTransform(View view, int fromXType, float fromX, int toXType,
                                             float toX, int fromYType, float fromY, int toYType,
                                             float toY, long duration,
                                             Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(fromXType, fromX, toXType, toX,
                fromYType, fromY, toYType, toY);
        return start(view, anim, duration, Boolean.TRUE, listener);
    }

    /** Same as {@link #animateTransform}. */
    public static Animation animateIn(View view, int fromXType, float fromX, int toXType, float toX,
                                      int fromYType, float fromY, int toYType, float toY,
                                      long duration, Animation.AnimationListener listener) {
        return animateTransform(view, fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY,
                duration, listener);
    }

    /** Same as {@link #animateTransform}. */
    public static Animation translateAnimation(View view, int fromXType, float fromX, int toXType,
                                               float toX, int fromYType, float fromY, int toYType,
                                               float toY, long duration,
                                               Animation.AnimationListener listener) {
        return animateTransform(view, fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY,
                duration, listener);
    }

    /** Same as {@link #animateTransform}. */
    public static Animation startTranslate(View view, int fromXType, float fromX, int toXType,
                                           float toX, int fromYType, float fromY, int toYType,
                                           float toY, long duration,
                                           Animation.AnimationListener listener) {
        return animateTransform(view, fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY,
                duration, listener);
    }

    private static Animation start(View view, Animation anim, long duration, Boolean fillAfter,
                                   Animation.AnimationListener listener) {
        anim.setDuration(duration);
        anim.setFillAfter(fillAfter != null && fillAfter);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        if (view != null) {
            view.startAnimation(anim);
        }
        return anim;
    }

    // ---- property Animator (android.animation) ----

    /**
     * Fades {@code view} between the two alpha values while moving its translationY between the
     * two y values, and starts at once.
     */
    public static Animator fadeAndTranslateY(View view, float fromAlpha, float toAlpha, float fromY,
                                             float toY, long duration,
                                             AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
        return set;
    }

    /** Same as {@link #fadeAndTranslateY}. */
    public static Animator animateAlphaTranslationY(View view, float fromAlpha, float toAlpha,
                                                    float fromY, float toY, long duration,
                                                    AnimatorListenerAdapter listener) {
        return fadeAndTranslateY(view, fromAlpha, toAlpha, fromY, toY, duration, listener);
    }

    /**
     * Builds (does not start) an animator moving {@code view}'s translation from
     * ({@code fromX}, {@code fromY}) to ({@code toX}, {@code toY}). With {@code keepLayer} false
     * the view renders in a hardware layer during the move and drops it at the end.
     */
    public static Animator createMoveAnimator(final View view, float fromX, float toX, float fromY,
                                              float toY, final boolean keepLayer) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", fromX, toX),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        if (!keepLayer) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
        }
        return set;
    }
}
