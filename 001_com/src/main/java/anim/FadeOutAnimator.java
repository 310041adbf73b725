package anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/** Fades the view out; its visibility is left as it was. */
public class FadeOutAnimator extends ViewAnimator {

    @Override
    protected Animator[] createAnimators(View target) {
        return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 1f, 0f)};
    }
}
