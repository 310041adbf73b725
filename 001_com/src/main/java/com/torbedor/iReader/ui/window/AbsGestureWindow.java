package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A side window: its content (added with addRoot) slides in from the left, and a swipe to the
 * left, or a touch beside it, closes it again.
 */
public class AbsGestureWindow extends AbsWindow {

    private static final int ANIMATION_DURATION = 250;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private int mTouchSlop;

    public AbsGestureWindow(Context context) {
        super(context);
    }

    public AbsGestureWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGestureWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view that slides: the last one added to the window. */
    protected View getContentView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public void onEnterAnimation() {
        View content = getContentView();
        if (!mEnableAnimation || content == null) {
            return;
        }
        content.startAnimation(slide(-1f, 0f, null));
    }

    @Override
    public void onCloseAnimation() {
        View content = getContentView();
        if (content == null) {
            onCloseFinish();
            return;
        }
        content.startAnimation(slide(content.getTranslationX() == 0 ? 0f : content.getTranslationX() / Math.max(1, content.getWidth()), -1f,
                new Animation.AnimationListener() {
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
        content.setTranslationX(0);
    }

    private static Animation slide(float fromX, float toX, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(toX != 0f);
        animation.setAnimationListener(listener);
        return animation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (dx < -mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (!mDragging || content == null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
            }
            if (content != null && mDownX >= content.getX() && mDownX < content.getX() + content.getWidth()
                    && mDownY >= content.getY() && mDownY < content.getY() + content.getHeight()) {
                return true;
            }
            return super.onTouchEvent(event);
        }
        float dx = Math.min(0, event.getX() - mDownX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (-dx > content.getWidth() / 3f) {
                    close();
                } else {
                    content.setTranslationX(0);
                }
                return true;
            default:
                return true;
        }
    }
}
