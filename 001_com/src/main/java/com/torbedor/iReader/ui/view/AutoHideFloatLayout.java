/*
 * A floating panel that shows itself with a scale-in animation, runs a countdown on its button and
 * fades out when the countdown ends or either button is tapped. show() and hide() change the state
 * field, cancel the other runnable if it is still queued, and post their own runnable to the
 * view's message queue. The show runnable starts the countdown only after the scale-in ends. When
 * the countdown finishes it calls hide(). setListener must be called before any tap, because both
 * click handlers call the listener directly.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;
import anim.FadeOutAnimator;
import anim.ScaleInAnimator;
import anim.ViewAnimator;

/**
 * 带倒计时按钮的浮层，倒计时结束后自动隐藏
 */
public class AutoHideFloatLayout extends FrameLayout {

    /**
     * Passed as the duration to both the scale-in and the fade-out animator.
     */
    public static final int ANIM_DURATION = 500;

    /**
     * state is changed as soon as show() or hide() is called, before any animation runs. It
     * therefore records the requested state rather than what is on screen.
     */
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;

    /**
     * 浮框状态
     */
    private int state = STATE_HIDDEN;

    private ImageView closeButton;


    private CountdownButton countdownButton;
    /**
     * 自动消失的时间
     */
    private long autoHideDelay = 5000;

    /**
     * 用来监听事件
     */
    private CloseListener listener;

    public interface CloseListener {

        void onClosed();

        void onButtonClicked(String button);

        void onBackToPrevious();
    }

    /**
     * Runs on the UI thread because show() posts it. It makes the view visible, resets the
     * countdown, then animates.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
            final View view = AutoHideFloatLayout.this;
            // A view that has never been laid out has zero measured size, which would put the
            // pivot at (0,0). measure(0,0) passes UNSPECIFIED specs, so the view gets its content
            // size.
            if (view.getMeasuredWidth() == 0) {
                view.measure(0, 0);
            }
            countdownButton.reset();
            // The pivot is the bottom-centre point, so the panel grows upward from there. For
            // example, a 200x80 px view gets pivot (100, 80).
            view.setPivotX(view.getMeasuredWidth() / 2.0f);
            view.setPivotY(view.getMeasuredHeight() * 1.0f);
            ViewAnimator animator = new ScaleInAnimator();
            animator.setTarget(view);
            animator.setDuration(ANIM_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // autoHideDelay is read here, at the end of the animation. With the defaults,
                    // the countdown starts 500 ms after show() and runs for 5000 ms.
                    countdownButton.startCountdown(autoHideDelay);
                }
            });
            animator.start();
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            final View view = AutoHideFloatLayout.this;
            ViewAnimator animator = new FadeOutAnimator();
            animator.setTarget(view);
            animator.setDuration(ANIM_DURATION);
            // Visibility is set to INVISIBLE after the fade, so show() is what makes the view VISIBLE
            // again.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // If show() was called while the fade was running, state is SHOWN again, so
                    // the view is not made invisible.
                    if (state == STATE_HIDDEN) {
                        setVisibility(INVISIBLE);
                    }
                }
            });
            animator.start();
        }
    };

    public AutoHideFloatLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Sizes in pixels: a 102x36 dp countdown button at bottom-right and a 16x16 dp close icon
        // at top-right.
        int dip16 = Util.dipToPixel(context, 16f);
        int dip36 = Util.dipToPixel(context, 36f);
        int dip102 = Util.dipToPixel(context, 102f);

        // The panel starts invisible. Only showRunnable sets it to VISIBLE.
        setVisibility(INVISIBLE);

        final CountdownButton button = new CountdownButton(context);
        LayoutParams layoutParams = new LayoutParams(dip102, dip36);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(button, layoutParams);
        countdownButton = button;
        button.setOnFinishedListener(new CountdownButton.OnFinishedListener() {
            @Override
            public void onFinished() {
                // The end of the countdown feeds back into hide(), which fades the panel out.
                hide();
            }
        });
        countdownButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener gets onClosed, then onBackToPrevious, then onButtonClicked with the
                // button's label, in that order.
                listener.onClosed();
                listener.onBackToPrevious();
                listener.onButtonClicked("返回上一本书");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageView closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.ic_close_float3);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);
        layoutParams = new LayoutParams(dip16, dip16);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(closeIcon, layoutParams);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                listener.onClosed();
                listener.onButtonClicked("关闭");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeButton = closeIcon;
    }

    public void applyNightMode(boolean isNightMode){
        if (isNightMode){
            closeButton.setImageResource(R.drawable.ic_close_float3_night);
        }else {
            closeButton.setImageResource(R.drawable.ic_close_float3);
        }
        countdownButton.setNightMode(isNightMode);
    }

    /**
     * The new value applies the next time the scale-in finishes. A countdown that is already
     * running is unaffected.
     */
    public void setAutoHideDelay(long autoHideDelay) {
        this.autoHideDelay = autoHideDelay;
    }

    public synchronized void hide() {
        // Calling this again while already hidden does nothing. removeCallbacks drops a show that
        // is still queued, so a quick show-then-hide never runs the scale-in.
        if (state == STATE_SHOWN) {
            state = STATE_HIDDEN;
            removeCallbacks(showRunnable);
            post(hideRunnable);
        }
    }

    public void setButtonText(String text){
        if (this.countdownButton != null){
            this.countdownButton.setText(text);
        }
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Mirrors hide(): a repeat call while shown does nothing, and a queued fade-out is
        // cancelled before the show is posted.
        if (state == STATE_HIDDEN) {
            state = STATE_SHOWN;
            removeCallbacks(hideRunnable);
            post(showRunnable);
        }
    }

}
