package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.vellelor.iReaderFree.R;

/**
 * The usual menu window: the bottom area has the window background, and with animation enabled
 * the title area slides in from the top and the bottom area from the bottom, and back out when
 * the window closes.
 */
public class WindowBase extends AbsWindow {

    protected static final int ANIMATION_DURATION = 200;

    public WindowBase(Context context) {
        super(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(int style) {
        super.build(style);
    }

    @Override
    protected void addBottomBackground() {
        mButtomLayout.setBackgroundResource(R.color.color_common_window_background);
    }

    @Override
    public void onEnterAnimation() {
        if (!mEnableAnimation) {
            return;
        }
        slide(mTitleBarLayout, -1f, 0f, null);
        slide(mButtomLayout, 1f, 0f, null);
    }

    @Override
    public void onCloseAnimation() {
        boolean hasTitle = mTitleBarLayout.getChildCount() > 0;
        boolean hasBottom = mButtomLayout.getChildCount() > 0;
        Animation.AnimationListener end = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onCloseFinish();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        if (!hasTitle && !hasBottom) {
            onCloseFinish();
            return;
        }
        if (hasTitle) {
            slide(mTitleBarLayout, 0f, -1f, hasBottom ? null : end);
        }
        if (hasBottom) {
            slide(mButtomLayout, 0f, 1f, end);
        }
    }

    private static void slide(View view, float fromY, float toY, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(toY != 0f);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
