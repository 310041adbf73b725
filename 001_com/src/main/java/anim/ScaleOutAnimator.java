package anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/** Shrinks the view to nothing about its pivot while fading it out. */
public class ScaleOutAnimator extends ViewAnimator {

    @Override
    protected Animator[] createAnimators(View target) {
        return new Animator[]{
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(target, "alpha", 1f, 0f)};
    }
}
