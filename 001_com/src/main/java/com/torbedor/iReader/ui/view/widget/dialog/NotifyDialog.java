package com.torbedor.iReader.ui.view.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner that drops in at the top of an activity's window, stays for the set duration and then
 * slides away. Dragging it upward dismisses it early. It lives in the activity's content frame,
 * so it goes when the activity goes.
 */
public class NotifyDialog {

    private static final long ANIM_DURATION = 250;

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private View mContentView;
    private long mDuration = 3000;
    private int mOffset;
    private boolean mShowing;

    private final Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public NotifyDialog(Activity activity) {
        mActivity = activity;
        mContainer = new DragFrame(activity);
    }

    public void setContentView(View view) {
        mContainer.removeAllViews();
        mContentView = view;
        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** How long the banner stays, in milliseconds. */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /** The banner's distance from the top of the window, in pixels. */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing || mContentView == null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup root = mActivity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        lp.topMargin = mOffset;
        mContainer.animate().cancel();
        removeFromWindow();
        root.addView(mContainer, lp);
        mShowing = true;
        mContainer.setAlpha(0f);
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                mContainer.setTranslationY(-(mContainer.getHeight() + mOffset));
                mContainer.setAlpha(1f);
                mContainer.animate().translationY(0).setDuration(ANIM_DURATION).setListener(null).start();
            }
        });
        mContainer.postDelayed(mAutoDismiss, mDuration);
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        mContainer.removeCallbacks(mAutoDismiss);
        mContainer.animate().translationY(-(mContainer.getHeight() + mOffset)).setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeFromWindow();
                    }
                }).start();
        onDismiss();
    }

    private void removeFromWindow() {
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
    }

    /** Called once each time the banner goes, however it went. */
    public void onDismiss() {
    }

    /** Called when a drag upward by offset pixels dismissed the banner. */
    public void onDragToDismiss(float offset) {
    }

    /** Lets taps reach the content; a drag upward past the touch slop is taken over here. */
    private class DragFrame extends FrameLayout {
        private float mDownY;
        private boolean mDragging;

        DragFrame(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getRawY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getRawY() - mDownY < -ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        mDragging = true;
                        removeCallbacks(mAutoDismiss);
                    }
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dy = event.getRawY() - mDownY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mDragging = true;
                    setTranslationY(Math.min(0, dy));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    if (-dy > getHeight() / 3f) {
                        onDragToDismiss(-dy);
                        dismiss();
                    } else if (mShowing) {
                        animate().translationY(0).setDuration(ANIM_DURATION).setListener(null).start();
                        postDelayed(mAutoDismiss, mDuration);
                    }
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
