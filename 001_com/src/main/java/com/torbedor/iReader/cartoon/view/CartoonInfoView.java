package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The line at the bottom of the comic reader: chapter title and page, a tip (network state or
 * offline), the time and the battery level.
 */
public class CartoonInfoView extends LinearLayout {

    private final TextView titleView;
    private final TextView tipView;
    private final TextView timeView;
    private final TextView batteryView;

    public CartoonInfoView(Context context) {
        this(context, null);
    }

    public CartoonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only the title has weight, so it takes the width the tip, time and battery leave it.
        titleView = addText(context, 1f);
        tipView = addText(context, 0f);
        timeView = addText(context, 0f);
        batteryView = addText(context, 0f);
        // Fills the time at once; later calls are needed to keep it current.
        updateTime();
    }

    private TextView addText(Context context, float weight) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        // A weighted view gets width 0 so the weight, not its text, decides its width.
        LayoutParams lp = new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight);
        lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(text, lp);
        return text;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }

    /** Shows the current time. */
    public void updateTime() {
        // Follows the device's 12 or 24 hour setting.
        timeView.setText(DateFormat.getTimeFormat(getContext()).format(System.currentTimeMillis()));
    }

    /** Shows the battery level from the battery broadcast's level and scale. */
    public void updateBattery(int level, int scale) {
        // For example level 45 of scale 100 shows 45%, level 3 of scale 4 shows 75%; a scale of 0
        // or less shows the raw level.
        int percent = scale > 0 ? level * 100 / scale : level;
        batteryView.setText(percent + "%");
    }
}
