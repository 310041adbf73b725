package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** Tip on the reading page: "double-tap to start listening", with a close button ({@link #llClose}). */
public class TTSDoubleClickTipsView extends LinearLayout {

    /**
     * Public so the host can set the click listener. The 32x24dp wrapper gives a larger touch area
     * than the 16dp icon.
     */
    public LinearLayout llClose;
    private final TextView mText;
    private final ImageView mClose;
    private final GradientDrawable mBg = new GradientDrawable();

    public TTSDoubleClickTipsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        // The right padding is only 4dp because the close area brings its own space around the
        // icon.
        setPadding(pad, dp(8), dp(4), dp(8));
        mBg.setCornerRadius(dp(20));
        setBackground(mBg);

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mText.setText("双击屏幕，开始听书");
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        llClose = new LinearLayout(context);
        llClose.setGravity(Gravity.CENTER);
        mClose = new ImageView(context);
        mClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        llClose.addView(mClose, new LayoutParams(dp(16), dp(16)));
        LayoutParams closeLp = new LayoutParams(dp(32), dp(24));
        addView(llClose, closeLp);
        // Must come last, because it styles mText and mClose, which are created above.
        refreshNightDay();
    }

    /** Re-colours the tip for the current day / night reading mode. */
    public void refreshNightDay() {
        // A missing general config is treated as day mode.
        boolean night = ConfigMgr.getInstance().getGeneralConfig() != null
                && ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        mBg.setColor(night ? Color.parseColor("#CC333333") : Color.parseColor("#CC000000"));
        mText.setTextColor(night ? Color.parseColor("#99FFFFFF") : Color.WHITE);
        mClose.setAlpha(night ? 0.6f : 1f);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. For example, 13dp at density 1.5 is 19.5, which becomes 20.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
