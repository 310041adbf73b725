/*
 * Base layout for pop-up windows that are shown and dismissed with or without an animation, and
 * that report each phase to optional listeners. Subclasses build their content in init and supply
 * new show and hide animations. show and dismiss attach the two shared listener objects to those
 * animations. The listeners turn animation callbacks into numeric states 1 to 4 and, once hiding
 * ends, into the dismiss callback.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.torbedor.iReader.View.box.NightShadowRelativeLayout;

public abstract class AbsCommonWindow extends NightShadowRelativeLayout {

    protected WindowEventListener     windowEventListener;
    protected AnimationStateListener  animationStateListener;
    protected ShowDismissListener     showDismissListener;
    protected WindowVisibilityListener windowVisibilityListener;
    /**
     * Read at each show or dismiss call, so changing it affects only later calls.
     */
    protected boolean                 animated = true;

    /**
     * Reports state 1 when the show animation starts and 2 when it ends, giving the same value to
     * both kinds of listener.
     */
    protected Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (animationStateListener != null) {
                animationStateListener.onAnimationState(1);
            }
            if (windowVisibilityListener != null) {
                windowVisibilityListener.onStateChanged(1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animationStateListener != null) {
                animationStateListener.onAnimationState(2);
            }
            if (windowVisibilityListener != null) {
                windowVisibilityListener.onStateChanged(2);
            }
        }
    };
    /**
     * Reports 3 and 4 for the hide animation. onDismiss fires only at the end of hiding, so the
     * dismiss listener runs after the animation has finished.
     */
    protected Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (animationStateListener != null) {
                animationStateListener.onAnimationState(3);
            }
            if (windowVisibilityListener != null) {
                windowVisibilityListener.onStateChanged(3);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animationStateListener != null) {
                animationStateListener.onAnimationState(4);
            }
            if (windowVisibilityListener != null) {
                windowVisibilityListener.onStateChanged(4);
            }
            if (showDismissListener != null) {
                showDismissListener.onDismiss();
            }
        }
    };

    /**
     * init runs inside the constructor, after this class's field initializers but before any
     * subclass field initializers. A subclass's init therefore cannot rely on its own initialized
     * fields.
     */
    public AbsCommonWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsCommonWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsCommonWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        animationStateListener = listener;
    }

    public void setWindowVisibilityListener(WindowVisibilityListener listener) {
        windowVisibilityListener = listener;
    }

    /**
     * onShow fires right after the animation is started, not when it ends.
     */
    public void show() {
        if (animated) {
            startShowAnimation();
        }
        if (showDismissListener != null) {
            showDismissListener.onShow();
        }
    }

    /**
     * With animation, onDismiss is left to the hide listener; without it, onDismiss is called at
     * once.
     */
    public void dismiss() {
        if (animated) {
            startHideAnimation();
        } else {
            if (showDismissListener != null) {
                showDismissListener.onDismiss();
            }
        }
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setShowDismissListener(ShowDismissListener showDismissListener) {
        this.showDismissListener = showDismissListener;
    }

    protected abstract void init(Context context);

    /**
     * Called on every show and must return a non-null animation, because its listener is set
     * straight away.
     */
    protected abstract Animation createShowAnimation();

    protected abstract Animation createHideAnimation();

    private void startShowAnimation() {
        Animation showAnimation = createShowAnimation();
        showAnimation.setAnimationListener(showAnimationListener);
        startAnimation(showAnimation);
    }

    private void startHideAnimation() {
        Animation hideAnimation = createHideAnimation();
        hideAnimation.setAnimationListener(hideAnimationListener);
        startAnimation(hideAnimation);
    }
}
