package com.torbedor.iReader.ui.view.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A short notice laid over the middle of an activity (a coin reward, say): it fades in, stays
 * for the set duration and fades out. It takes no touches, so the screen below stays usable.
 */
public class CenterNotifyDialog {

    private static final long FADE_DURATION = 200;

    private final Activity mActivity;
    private View mContentView;
    private FrameLayout.LayoutParams mLayoutParams;
    private long mDuration = 2000;
    private ICenterNotifyListener mListener;
    private boolean mShowing;

    private final Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public CenterNotifyDialog(Activity activity) {
        mActivity = activity;
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    /** Where the notice sits in the activity's content frame; by default wrapped and centred. */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        mLayoutParams = params;
    }

    /** How long the notice stays, in milliseconds. */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setListener(ICenterNotifyListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        // show is a no-op while already showing, without content, or once the activity is
        // finishing.
        if (mShowing || mContentView == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup root = mActivity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        FrameLayout.LayoutParams lp = mLayoutParams != null ? mLayoutParams
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // A view can have only one parent, so the content is detached from wherever it still sits
        // before it is added to the content frame.
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        root.addView(mContentView, lp);
        mShowing = true;
        // Starts fully transparent so the fade-in always runs from zero, even when the view is
        // reused.
        mContentView.setAlpha(0f);
        // setListener(null) drops the end listener a previous dismiss left on this view's
        // animator, which would otherwise remove the view when the fade-in ends.
        mContentView.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null).start();
        mContentView.postDelayed(mAutoDismiss, mDuration);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        // Cleared before the fade so a second dismiss during the fade-out returns early and the
        // listener hears onDismiss once.
        mShowing = false;
        final View view = mContentView;
        // Cancels a pending timer so it cannot cut short a later show of the same notice.
        view.removeCallbacks(mAutoDismiss);
        view.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }).start();
        // The listener hears this as the fade-out starts, before the view leaves its parent.
        if (mListener != null) {
            mListener.onDismiss();
        }
    }
}
