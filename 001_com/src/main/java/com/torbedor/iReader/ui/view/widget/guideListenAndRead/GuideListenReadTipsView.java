package com.torbedor.iReader.ui.view.widget.guideListenAndRead;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import app.gold.ContinueReadCoinManager;

/**
 * The strip above the reading menu in listen-and-read mode: a coin and the coins still to earn
 * from the reading and the listening tasks together ("+N"), in day or night colours.
 */
public class GuideListenReadTipsView extends LinearLayout {

    private final ImageView mCoinView;
    private final TextView mTextView;

    public GuideListenReadTipsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padH = Util.dipToPixel2(12);
        int padV = Util.dipToPixel2(6);
        // The bottom padding is the vertical padding plus 10dp (6 + 10 = 16dp against 6dp on top),
        // so the coin and text sit above the strip's centre.
        setPadding(padH, padV, padH, padV + Util.dipToPixel2(10));
        mCoinView = new ImageView(context);
        int size = Util.dipToPixel2(16);
        addView(mCoinView, new LayoutParams(size, size));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel2(4);
        addView(mTextView, lp);
        // The remaining coins are read once, here. The number does not change while this view
        // lives; a new view shows a new sum, for example 30 + 20 gives "+50".
        int remain = ContinueReadCoinManager.getReadRemainCoin() + ContinueReadCoinManager.getTingRemainCoin();
        mTextView.setText("+" + remain);
        refreshDayNight();
    }

    /**
     * Night mode is read again on each call, so call this after a day/night switch. The
     * constructor calls it once after both children exist.
     */
    public void refreshDayNight() {
        boolean night = PluginRely.getEnableNight();
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(10), night ? 0xFF333333 : 0xCC000000));
        mCoinView.setImageResource(night ? R.drawable.ic_push_coin_night : R.drawable.ic_push_coin_day);
        mTextView.setTextColor(night ? 0xFF8D8D8D : 0xFFFFFFFF);
    }
}
