package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.vellelor.iReaderFree.R;

/**
 * The pill in the corner of a reward video: the seconds left until the reward, then "reward
 * granted", with a skip button once skipping is allowed. Taps on the countdown and on the skip
 * button go to the listener.
 */
public class RewardTemplatePSkipCountDownView extends LinearLayout {
    private final TextView countDownView;
    private final TextView skipView;
    private SkipCountDownClickListener listener;

    /**
     * onCountDownClick receives skip-button taps and onCountDownTap receives countdown taps,
     * despite the names.
     */
    public interface SkipCountDownClickListener {
        /**
         * The skip button was tapped.
         */
        void onCountDownClick(View view);

        /**
         * The countdown itself was tapped.
         */
        void onCountDownTap(View view);
    }

    public RewardTemplatePSkipCountDownView(Context context) {
        this(context, null);
    }

    public RewardTemplatePSkipCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = AndroidUtils.dpToPx(context, 10f);
        // 10dp at the sides and half that above and below. The halving is integer, so 25 px
        // becomes 12.
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0x66 is 102 of 255, about 40% black.
        background.setColor(Color.parseColor("#66000000"));
        background.setCornerRadius(AndroidUtils.dpToPx(context, 14f));
        setBackground(background);
        countDownView = label(context);
        skipView = label(context);
        skipView.setText(R.string.mimo_reward_skip);
        skipView.setPadding(pad, 0, 0, 0);
        // Shown only by showSkipButton.
        skipView.setVisibility(GONE);
        addView(countDownView);
        addView(skipView);
        countDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set later still gets taps; with none
                // set, a tap does nothing.
                if (listener != null) {
                    listener.onCountDownTap(v);
                }
            }
        });
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCountDownClick(v);
                }
            }
        });
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return view;
    }

    /**
     * Replaces any earlier listener; null stops delivery.
     */
    public void setOnItemClickListener(SkipCountDownClickListener listener) {
        this.listener = listener;
    }

    /**
     * Seconds left, as text.
     */
    public void setCountDownText(String seconds) {
        countDownView.setVisibility(VISIBLE);
        // The text is formatted as given; the caller turns the number into a string.
        countDownView.setText(getResources().getString(R.string.mimo_reward_countdown, seconds));
    }

    public void showRewardDone() {
        countDownView.setVisibility(VISIBLE);
        countDownView.setText(R.string.mimo_reward_done);
    }

    /**
     * Only the label goes. If the skip button is gone too, the empty pill still shows its padding
     * and background.
     */
    public void hideCountDown() {
        countDownView.setVisibility(GONE);
    }

    public void showSkipButton() {
        skipView.setVisibility(VISIBLE);
    }

    public void hideSkipButton() {
        skipView.setVisibility(GONE);
    }

    public View getSkipView() {
        return skipView;
    }
}
