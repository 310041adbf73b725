/*
 * Draws a rounded, translucent sign strip that shows today's reading time, an optional
 * unclaimed-coin badge and a sign button; the whole strip is one click target. updateDigest stores
 * the SignInfo and refresh re-binds it, and both call refreshReadTime, which reads minutes from
 * SignManager and formats them with bold unit labels. The coin badge appears only for a logged-in
 * user with a reading time other than -1, feature G on, feature R off and a positive
 * unclaimedCoin. Clicks reach the SignBarClickListener with the button text.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.signin.SignInfo;

public class ShelfTopSignBar extends LinearLayout implements View.OnClickListener {

    private TextView timeView;
    private TextView signBtnView;
    private ViewGroup goldLayout;
    private TextView goldView;
    /**
     * Last SignInfo given to updateDigest. refreshReadTime reads unclaimedCoin from it, so before
     * the first update the coin badge never shows.
     */
    private SignInfo digestInfo;
    private SignBarClickListener clickListener;

    public interface SignBarClickListener {
        void onSignClick(String tips);
    }

    public ShelfTopSignBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShelfTopSignBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 格式化阅读时间
     */
    private SpannableString formatReadTime(int minutes) {
        // Splits the minutes into whole hours and a remainder, then appends each non-zero part
        // with its unit label: 125 gives 2 hours and 5 minutes, while 60 gives only 1 hour.
        int hours = minutes / 60;
        int remainingMinutes = minutes % 60;

        String timeText = "";

        if (hours > 0) {
            timeText += hours + "小时";
        }

        if (remainingMinutes > 0) {
            timeText += remainingMinutes + "分钟";
        }

        // 如果都为0，显示0分钟
        if (minutes == 0) {
            timeText = "0分钟";
        }

        // A negative input produces no non-zero part and no zero override, so the text stays empty
        // and null is returned.
        if (TextUtils.isEmpty(timeText)) return null;

        SpannableString spannableString = new SpannableString(timeText);

        try {
            // 设置"小时"文字的样式
            if (timeText.contains("小时")) {
                // Each unit label is two characters long, so its span runs from indexOf to indexOf
                // plus 2 and is set bold at 12dp; the digits keep the TextView's own size.
                int hourTextStart = timeText.indexOf("小时");
                int hourTextEnd = hourTextStart + 2;

                spannableString.setSpan(new StyleSpan(Typeface.BOLD), hourTextStart, hourTextEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), hourTextStart, hourTextEnd,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // 设置"分钟"文字的样式
            if (timeText.contains("分钟")) {
                int minuteTextStart = timeText.indexOf("分钟");
                int minuteTextEnd = minuteTextStart + 2;

                spannableString.setSpan(new StyleSpan(Typeface.BOLD), minuteTextStart, minuteTextEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), minuteTextStart, minuteTextEnd,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Throwable e) {
            // Span errors are only logged, and the string is still returned, possibly without
            // styling.
            LOG.e(e);
        }


        return spannableString;
    }

    /**
     * 格式化文本，最后两个字加粗
     */
    private SpannableString formatGoldText(String text) {
        // Empty text returns null; otherwise the last two characters get bold 20dp spans, so a
        // 6-character string is styled from index 4 to 6.
        if (TextUtils.isEmpty(text)) return null;
        
        SpannableString spannableString = new SpannableString(text);
        
        // 最后两个字加粗
        int lastTwoStart = text.length() - 2;
        int lastTwoEnd = text.length();
        
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), lastTwoStart, lastTwoEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), lastTwoStart, lastTwoEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        return spannableString;
    }

    private void initView(Context context) {
        // Inflates the children into this LinearLayout; the bar's own size, margins and background
        // are set in code below.
        inflate(context, R.layout.shelf_sign_bar_layout_langyue, this);

        int strokeSize = Util.dipToPixel2(1);
        int shapeRadius = Util.dipToPixel2(12);
        int padding = Util.dipToPixel2(20);

        // Full width at a fixed 56dp height, with 20dp side margins and 8dp top and bottom
        // margins.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(56));
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.topMargin = Util.dipToPixel2(8);
        layoutParams.bottomMargin = Util.dipToPixel2(8);
        setLayoutParams(layoutParams);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        // 1dp white stroke, 12dp corners and a translucent white fill.
        setBackground(Util.getShapeRoundBg(strokeSize, Color.WHITE, shapeRadius, 0xa6ffffff));

        timeView = findViewById(R.id.Id_shelf_top_time);
        signBtnView = findViewById(R.id.Id_shelf_top_sign_btn);
        goldLayout = findViewById(R.id.id_gold_layout);
        goldView = findViewById(R.id.tv_gold);

        // The bar itself is the click target, which is why onClick compares v with this.
        setOnClickListener(this);

        if (!AppModeConfig.isDefaultMode()) {
            signBtnView.setCompoundDrawables(null, null, null, null);
        }
    }


    /**
     * Null is ignored and the old label is kept.
     */
    private void bindDigest(SignInfo o) {
        if (o == null) return;
        signBtnView.setText(o.buttonName);
        refreshReadTime();
    }

    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }

    public void refresh() {
        bindDigest(digestInfo);
    }

    public void updateDigest(SignInfo o) {
        this.digestInfo = o;
        bindDigest(o);
    }

    /**
     * Disabled dims the bar to 30% opacity and makes it non-clickable; enabled restores full
     * opacity and clickability.
     */
    public void setEnableState(boolean enable) {
        if (enable) {
            setBarAlpha(1f);
            setClickable(true);
        } else {
            setBarAlpha(0.3f);
            setClickable(false);
        }
    }


    public void setClickListener(SignBarClickListener l) {
        clickListener = l;
    }

    public void refreshReadTime() {
        if (PluginRely.isLoginSuccess()) {
            int readTime = SignManager.getInstance().getTodayReadMinutes();
            // A -1 from SignManager is treated like being logged out: 0 minutes and no coin badge.
            if (readTime == -1) {
                // 设置格式化的文本
                timeView.setText(formatReadTime(0));
                goldLayout.setVisibility(GONE);
            } else {
                // 判断是否开启特征G，开启才需要判断是否有金币权益 
                if (ABTestUtil.isFeatureGEnabled() && digestInfo != null && digestInfo.unclaimedCoin > 0) {
                    // 显示时长
                    timeView.setText(formatReadTime(readTime));
                    // 显示未领取金币
                    String formatGold = String.format(APP.getString(R.string.shelf_digest_readtime_gold_unclaimed), digestInfo.unclaimedCoin);
                    // The resource string is formatted with unclaimedCoin as its argument; the
                    // text is set even when feature R then keeps the badge hidden.
                    goldView.setText(formatGold);
                    // 判断-R实验，显示金币还是隐藏金币
                    if (!ABTestUtil.isFeatureREnabled()) {
                        // 不命中-R实验，才显示金币外框
                        goldLayout.setVisibility(VISIBLE);
                    } else {
                        // With feature R on, the coin text is filled in but the badge stays gone.
                        goldLayout.setVisibility(GONE);
                    }
                } else {
                    // When the coin conditions fail, only the time is shown and the badge is
                    // hidden, so a badge from an earlier refresh is cleared.
                    timeView.setText(formatReadTime(readTime));
                    goldLayout.setVisibility(GONE);
                }
            }
        } else {
            // 设置格式化的文本
            timeView.setText(formatReadTime(0));
            goldLayout.setVisibility(GONE);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v == null) {
            // A null view still reaches the tracker before returning.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == this) {
            if (clickListener != null) {
                // Falls back to a fixed label when no SignInfo has been stored.
                clickListener.onSignClick(digestInfo != null ? digestInfo.buttonName : "去赚钱");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
