package com.galtedor.adsdk.ext.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar laid over a feed video: the time left and a sound on/off button. Taps on the button go
 * to the listener given with {@link #setOnVoiceClickListener}; the listener calls
 * {@link #setMute} with the player's new state.
 */
public class VoiceMuteView extends LinearLayout {
    private final TextView timeView;
    private final ImageView voiceView;

    public VoiceMuteView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6 dp, converted to pixels for this screen's density.
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        voiceView = new ImageView(context);
        LayoutParams lp = new LayoutParams(dp(24), dp(24));
        lp.leftMargin = dp(8);
        addView(voiceView, lp);
        // Shows the muted icon until the player's state is set.
        setMute(true);
    }

    public void setMute(boolean mute) {
        // Only the icon changes. The player's sound is set by whoever calls this.
        voiceView.setImageResource(mute ? android.R.drawable.ic_lock_silent_mode
                : android.R.drawable.ic_lock_silent_mode_off);
    }

    public void setOnVoiceClickListener(View.OnClickListener listener) {
        // The listener is on the icon only, so taps on the time text do nothing.
        voiceView.setOnClickListener(listener);
    }

    public void setTimeText(String text) {
        timeView.setText(text);
    }

    private int dp(int value) {
        // Truncates to whole pixels: 6 dp at density 2.75 is 16.5, giving 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
