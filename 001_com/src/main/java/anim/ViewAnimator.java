package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * An animation of one view built from property animators: subclasses give the animators for the
 * target; duration and listeners apply to the whole set.
 */
public abstract class ViewAnimator {

    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    private View mTarget;
    private AnimatorSet mRunningSet;

    protected abstract Animator[] createAnimators(View target);

    public ViewAnimator setTarget(View target) {
        mTarget = target;
        return this;
    }

    public ViewAnimator setDuration(long duration) {
        mAnimatorSet.setDuration(duration);
        return this;
    }

    public ViewAnimator addListener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public void start() {
        if (mTarget == null) {
            return;
        }
        if (mRunningSet != null) {
            mRunningSet.cancel();
        }
        AnimatorSet set = mAnimatorSet.clone();
        set.playTogether(createAnimators(mTarget));
        mRunningSet = set;
        set.start();
    }
}
