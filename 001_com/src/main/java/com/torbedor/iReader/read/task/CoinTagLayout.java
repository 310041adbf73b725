package com.torbedor.iReader.read.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Small pill "+N coins" shown on recommended books that carry a reading task. */
public class CoinTagLayout extends LinearLayout {

    private final TextView mText;
    private final GradientDrawable mBg = new GradientDrawable();

    public CoinTagLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // An opaque colour, given as #AARRGGBB.
        mBg.setColor(Color.parseColor("#FFE8554D"));
        setBackground(mBg);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        // Without font padding, the short label centres evenly in a small pill.
        mText.setIncludeFontPadding(false);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fixed size and corner radius in pixels. */
    public void setSize(int width, int height, int radius) {
        mBg.setCornerRadius(radius);
        // Existing params are kept, so the parent's own params type and margins survive. Fresh
        // ones are made only before the view has any.
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new android.view.ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Text size in pixels and the font size (sp) for short labels. */
    public void setTextStyle(int textSizePx, int textSizeSp) {
        // A positive px size wins; 0 or less falls back to the sp size.
        if (textSizePx > 0) {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        } else {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    public void setCoinCount(int coin) {
        // A coin of 5 shows "+5金币".
        mText.setText("+" + coin + "金币");
    }
}
