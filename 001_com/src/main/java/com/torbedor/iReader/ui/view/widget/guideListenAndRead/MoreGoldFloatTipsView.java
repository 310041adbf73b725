package com.torbedor.iReader.ui.view.widget.guideListenAndRead;

import android.content.Context;
import android.util.AttributeSet;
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
 * The bubble beside the listening float ball: a coin and the coins still to earn from the
 * listening task ("+N"), in day or night colours.
 */
public class MoreGoldFloatTipsView extends LinearLayout {

    private final ImageView mCoinView;
    private final TextView mTextView;

    public MoreGoldFloatTipsView(Context context) {
        this(context, null);
    }

    public MoreGoldFloatTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padH = Util.dipToPixel2(8);
        int padV = Util.dipToPixel2(4);
        setPadding(padH, padV, padH, padV);
        mCoinView = new ImageView(context);
        int size = Util.dipToPixel2(14);
        addView(mCoinView, new LayoutParams(size, size));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel2(3);
        addView(mTextView, lp);
        // The text is empty until setVisibility(VISIBLE) is called. A view that is visible from
        // the start shows no number until then.
        refreshDayNight();
    }

    @Override
    public void setVisibility(int visibility) {
        // mTextView is set only after super(...) returns, so the null check covers any call made
        // before that. Hiding the view leaves the last number in place.
        if (visibility == VISIBLE && mTextView != null) {
            // The listening coins are read again on every show, so the bubble shows the current
            // count each time it appears.
            mTextView.setText("+" + ContinueReadCoinManager.getTingRemainCoin());
        }
        super.setVisibility(visibility);
    }

    /**
     * Night mode is read again on each call. The constructor calls it once, after the coin and
     * text views exist.
     */
    public void refreshDayNight() {
        boolean night = PluginRely.getEnableNight();
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(10), night ? 0xFF333333 : 0xCC000000));
        mCoinView.setImageResource(night ? R.drawable.ic_push_coin_night : R.drawable.ic_push_coin_day);
        mTextView.setTextColor(night ? 0xFF8D8D8D : 0xFFFFFFFF);
    }
}
