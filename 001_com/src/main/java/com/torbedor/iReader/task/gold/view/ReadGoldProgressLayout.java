package com.torbedor.iReader.task.gold.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The gold ring of the timed reading and listening tasks: a ring that fills from 0 to 360 over a
 * round, the coins of the current round in the middle, and a tip that floats up when a round is
 * done. Day and night colours and backgrounds are set by the page.
 */
public class ReadGoldProgressLayout extends FrameLayout {

    private static final long ANIM_DURATION = 800L;

    private final RingView ringView;
    private final TextView countView;
    private final TextView tipView;

    private int ringColor;
    private int ringColorNight;
    private int bgRes;
    private int bgResNight;
    private int animColor;
    private int animColorNight;
    private int curTipCount;
    private int userGetCoinCount;
    private boolean loggedIn;
    private String label = "";
    private AnimatorSet tipAnim;

    public ReadGoldProgressLayout(Context context) {
        this(context, null);
    }

    public ReadGoldProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring and the count share a 44 dp square centred in the layout. The tip sits at the
        // top.
        int size = dp(44);
        ringView = new RingView(context);
        addView(ringView, new LayoutParams(size, size, Gravity.CENTER));
        countView = new TextView(context);
        countView.setTextSize(10);
        countView.setGravity(Gravity.CENTER);
        addView(countView, new LayoutParams(size, size, Gravity.CENTER));
        tipView = new TextView(context);
        tipView.setTextSize(12);
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when the
        // tip shows.
        tipView.setVisibility(View.INVISIBLE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    private static int dp(int value) {
        // Uses the system density, not the context's: 44 dp at density 3 give 132 px.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    private boolean isNight() {
        try {
            return ConfigMgr.getInstance().getReadConfig().isNightMode();
        } catch (Exception e) {
            // A failure reading the config counts as day mode.
            return false;
        }
    }

    public void updateLoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
        updateRightCountTv();
    }

    public void updateColorResource(int ringColor, int ringColorNight, int bgRes, int bgResNight, String label) {
        this.ringColor = ringColor;
        this.ringColorNight = ringColorNight;
        this.bgRes = bgRes;
        this.bgResNight = bgResNight;
        this.label = label == null ? "" : label;
        applyColors();
    }

    public void setAnimFontColor(int color, int colorNight) {
        this.animColor = color;
        this.animColorNight = colorNight;
        applyColors();
    }

    /**
     * Colours are chosen once per call, so after a day/night switch one of the setters must run
     * again.
     */
    private void applyColors() {
        boolean night = isNight();
        ringView.setColor(night ? ringColorNight : ringColor);
        int bg = night ? bgResNight : bgRes;
        // A resource of 0 leaves the current background as it is.
        if (bg != 0) {
            setBackgroundResource(bg);
        }
        tipView.setTextColor(night ? animColorNight : animColor);
        countView.setTextColor(night ? ringColorNight : ringColor);
        updateRightCountTv();
    }

    /**
     * The coins of the round now running.
     */
    public void setCurTipCount(int count) {
        curTipCount = count;
        updateRightCountTv();
    }

    public void resetUserGetCoinCount(int count) {
        userGetCoinCount = count;
        updateRightCountTv();
    }

    public void updateRightCountTv() {
        // The order is: not logged in shows the label, then the running round's coins, then the
        // coins earned. If both counts are 0, the label shows.
        if (!loggedIn) {
            countView.setText(label);
        } else if (curTipCount > 0) {
            countView.setText(String.valueOf(curTipCount));
        } else {
            countView.setText(userGetCoinCount > 0 ? String.valueOf(userGetCoinCount) : label);
        }
    }

    public void updateProgress(int progress) {
        // Clamped to 0..360 because the value is the arc's sweep in degrees.
        ringView.setProgress(Math.max(0, Math.min(360, progress)));
    }

    public long getAnimDuration() {
        return ANIM_DURATION;
    }

    public void setAnimTipStr(String tip) {
        tipView.setText(tip);
    }

    public void startCompleteSingleTaskAnim() {
        if (tipAnim != null) {
            // A running tip animation is cut off, so two animations never drive the same view.
            tipAnim.cancel();
        }
        // After an animation the tip stays moved up at alpha 0. The next animation starts again
        // from offset 0 and alpha 1.
        tipView.setVisibility(View.VISIBLE);
        ObjectAnimator up = ObjectAnimator.ofFloat(tipView, View.TRANSLATION_Y, 0f, -dp(24));
        ObjectAnimator fade = ObjectAnimator.ofFloat(tipView, View.ALPHA, 1f, 0f);
        tipAnim = new AnimatorSet();
        tipAnim.playTogether(up, fade);
        tipAnim.setDuration(ANIM_DURATION);
        tipAnim.start();
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void onDestroy() {
        if (tipAnim != null) {
            tipAnim.cancel();
            tipAnim = null;
        }
        // The click listener is dropped too, so the view no longer holds it.
        setOnClickListener(null);
    }

    /**
     * The ring: a faint full circle and the filled arc.
     */
    private static class RingView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private int color;
        private int progress;

        RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(3));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setColor(int color) {
            this.color = color;
            invalidate();
        }

        void setProgress(int progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Inset by half the stroke so the ring is not clipped at the edges.
            float inset = paint.getStrokeWidth() / 2f;
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            paint.setColor(color);
            // The track is a faint full circle at alpha 60 of 255.
            paint.setAlpha(60);
            canvas.drawArc(oval, 0, 360, false, paint);
            // setColor also resets alpha to the colour's own, which undoes the track's 60.
            paint.setColor(color);
            // The arc starts at the top (-90) and sweeps clockwise by progress degrees: 180 fills
            // half the ring.
            canvas.drawArc(oval, -90, progress, false, paint);
        }
    }
}
