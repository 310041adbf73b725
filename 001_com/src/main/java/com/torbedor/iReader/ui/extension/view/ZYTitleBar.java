package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A plain title bar: an icon on the left (usually back) and the title beside it. */
public class ZYTitleBar extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;

    public ZYTitleBar(Context context) {
        this(context, null);
    }

    public ZYTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(48);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon stays hidden until setIcon; until then the title starts at the left edge plus
        // its padding.
        iconView.setVisibility(GONE);
        // The icon is a 48dp square, and the bar is at least that tall.
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setSingleLine();
        titleView.setPadding(dp(8), 0, dp(16), 0);
        // Zero width with weight 1 gives the title all the width the icon leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setMinimumHeight(size);
    }

    private int dp(float value) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public void setIconOnClickListener(View.OnClickListener listener) {
        // A listener alone does not show the icon, and a hidden icon gets no taps.
        iconView.setOnClickListener(listener);
    }
}
