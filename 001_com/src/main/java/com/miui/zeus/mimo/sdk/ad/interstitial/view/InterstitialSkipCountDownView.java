package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.vellelor.iReaderFree.R;

/**
 * The countdown of an interstitial video: the seconds left, then "skip" once it may be closed.
 */
public class InterstitialSkipCountDownView extends LinearLayout {
    private final TextView textView;

    public InterstitialSkipCountDownView(Context context) {
        this(context, null);
    }

    public InterstitialSkipCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = AndroidUtils.dpToPx(context, 8f);
        // 8dp at the sides, half that at top and bottom.
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        // Black at about 40% opacity, so the video shows through.
        background.setColor(Color.parseColor("#66000000"));
        background.setCornerRadius(AndroidUtils.dpToPx(context, 12f));
        setBackground(background);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(textView);
    }

    /**
     * The view that takes the skip tap.
     */
    public TextView getSkipView() {
        return textView;
    }

    public void setCountDown(int seconds) {
        // The count is inserted as text; any int is shown as is, zero or negative too.
        textView.setText(getResources().getString(R.string.mimo_reward_countdown, String.valueOf(seconds)));
    }

    public void showSkip() {
        // Replaces the countdown text; a later setCountDown call shows a number again.
        textView.setText(R.string.mimo_reward_skip);
    }
}
