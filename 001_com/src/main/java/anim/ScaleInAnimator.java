package anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/** Grows the view from nothing to full size about its pivot while fading it in. */
public class ScaleInAnimator extends ViewAnimator {

    @Override
    protected Animator[] createAnimators(View target) {
        target.setVisibility(View.VISIBLE);
        return new Animator[]{
                ObjectAnimator.ofFloat(target, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(target, "alpha", 0f, 1f)};
    }
}
