package com.miui.zeus.mimo.sdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ShakeHelper;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.vellelor.iReaderFree.R;

/**
 * The "shake your phone" prompt of an ad: a swinging label that listens to the accelerometer
 * while started; a shake goes to the shake listener, a tap to the content click listener.
 */
public class MimoShakeView extends FrameLayout {
    private final TextView tipView;
    private ShakeHelper shakeHelper;
    private ShakeHelper.ShakeListener shakeListener;
    private ObjectAnimator swing;
    /**
     * true until start and again after stop; pause leaves it unchanged.
     */
    private boolean stopped = true;

    public MimoShakeView(Context context) {
        this(context, null);
    }

    public MimoShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        tipView.setText(R.string.mimo_shake_tip);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the ad's own prompt when it has one; shaking is asked only of ads that need it.
     */
    public void setData(BaseAdInfo adInfo) {
        if (adInfo != null && adInfo.getTitle() != null && !adInfo.getTitle().isEmpty()) {
            // The title becomes only the label's content description; the visible text stays
            // mimo_shake_tip.
            tipView.setContentDescription(adInfo.getTitle());
        }
        // Hidden (GONE) unless the ad needs shaking. Visibility does not start or stop listening.
        setVisibility(adInfo != null && adInfo.isShakeNeed() ? VISIBLE : GONE);
    }

    public void setSenSorComplianceShakeHelper(ShakeHelper.ShakeListener listener) {
        // Read at each start, so a change while running takes effect on the next start.
        this.shakeListener = listener;
    }

    public void setContentViewClickListener(View.OnClickListener listener) {
        tipView.setOnClickListener(listener);
    }

    public void start() {
        stopped = false;
        if (shakeHelper == null) {
            shakeHelper = new ShakeHelper(getContext());
        }
        // Runs on every start, including after pause, so sensor listening resumes.
        shakeHelper.start(shakeListener);
        if (swing == null) {
            // Swings between -15° and 15°, 400 ms each way, until stop.
            swing = ObjectAnimator.ofFloat(tipView, View.ROTATION, -15f, 15f);
            swing.setDuration(400);
            swing.setRepeatCount(ValueAnimator.INFINITE);
            swing.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Keeps a running swing from restarting at its first frame.
        if (!swing.isStarted()) {
            swing.start();
        }
    }

    /**
     * Stops listening for now; start resumes.
     */
    public void pause() {
        if (shakeHelper != null) {
            shakeHelper.stop();
        }
        if (swing != null) {
            swing.pause();
        }
    }

    public void stop() {
        stopped = true;
        // pause() first stops the shake listening. The animator is then cancelled and dropped, so
        // the next start builds a new one.
        pause();
        if (swing != null) {
            swing.cancel();
            swing = null;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching so the sensor listening and the endless animation do not outlive
        // the window.
        stop();
        super.onDetachedFromWindow();
    }
}
