package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.tools.Util;

/**
 * The pill beside the floating ad picture: a small icon and a line of text. After
 * {@link #startCountdown(long)} it reports {@link FloatAdBarFinishListener#onFinished()} once
 * the time is up, unless {@link #resetCountdown()} came first.
 */
public class FloatAdBar extends LinearLayout {

    public interface FloatAdBarFinishListener {
        void onFinished();
    }

    private final ImageView mIcon;
    private final TextView mText;
    private final GradientDrawable mBg = new GradientDrawable();
    private FloatAdBarFinishListener mListener;

    /**
     * One instance, so removeCallbacks can find and cancel the post that startCountdown made.
     */
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onFinished();
            }
        }
    };

    public FloatAdBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel(context, 10);
        setPadding(pad, 0, Util.dipToPixel(context, 60), 0);
        mBg.setCornerRadius(Util.dipToPixel(context, 20));
        setBackgroundDrawable(mBg);

        mIcon = new ImageView(context);
        int size = Util.dipToPixel(context, 16);
        LayoutParams iconLp = new LayoutParams(size, size);
        iconLp.rightMargin = Util.dipToPixel(context, 4);
        addView(mIcon, iconLp);

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mText.setSingleLine();
        mText.setEllipsize(TextUtils.TruncateAt.END);
        addView(mText);
        // Sets the day colours at once, so the background has a colour before setNightMode is
        // called.
        setNightMode(false);
    }

    public void setFinishListener(FloatAdBarFinishListener listener) {
        mListener = listener;
    }

    public void setIconAndText(String iconUrl, String text) {
        mText.setText(text);
        if (TextUtils.isEmpty(iconUrl)) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setVisibility(VISIBLE);
            // Loads the icon at the same 16 dp size as its layout box.
            int size = Util.dipToPixel(getContext(), 16);
            ZyImageLoader.getInstance().get(mIcon, iconUrl, size, size, Bitmap.Config.ARGB_8888);
        }
    }

    public void setNightMode(boolean night) {
        mBg.setColor(night ? 0xFF2E2E2E : 0xFFFFFFFF);
        mText.setTextColor(night ? 0xFF8A8A8A : 0xFF222222);
        mIcon.setAlpha(night ? 0.6f : 1f);
    }

    public void startCountdown(long durationMs) {
        // Drops any earlier countdown, so a restart moves the deadline instead of reporting twice.
        removeCallbacks(mFinish);
        // A negative duration counts as 0, so onFinished runs on a later pass of the message loop,
        // never inside this call.
        postDelayed(mFinish, Math.max(0, durationMs));
    }

    public void resetCountdown() {
        removeCallbacks(mFinish);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, a pending countdown could still reach the listener after the bar has left
        // the window.
        removeCallbacks(mFinish);
        super.onDetachedFromWindow();
    }
}
