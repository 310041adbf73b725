package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * A reader window whose body sits at a given spot of the screen: x, y, width and height in pixels
 * (the tags beside a selection). It grows out of its pivot when it opens and shrinks back into it
 * when it closes: {@link #setWindowPivotY} gives the pivot as fractions of the body (y 0 the top,
 * 1 the bottom; x the anchor's centre).
 */
public class WindowSite extends WindowBase {

    private static final int DURATION = 200;

    private float mPivotY = 1f;
    private float mPivotX = 0.5f;

    public WindowSite(Context context, int x, int y, int width, int height) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        mBodyLayout.setLayoutParams(params);
        enableAnimation();
    }

    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    @Override
    public void onEnterAnimation() {
        if (!mEnableAnimation) {
            return;
        }
        mBodyLayout.startAnimation(scale(0f, 1f, null));
    }

    @Override
    public void onCloseAnimation() {
        if (!mEnableAnimation) {
            onCloseFinish();
            return;
        }
        mBodyLayout.startAnimation(scale(1f, 0f, new Animation.AnimationListener() {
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
        }));
    }

    private Animation scale(float from, float to, Animation.AnimationListener listener) {
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, mPivotX, Animation.RELATIVE_TO_SELF, mPivotY);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        return animation;
    }
}
