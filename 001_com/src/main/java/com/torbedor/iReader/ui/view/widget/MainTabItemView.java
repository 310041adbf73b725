package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * One tab of the main bottom bar: an icon (a Lottie animation when the tab has raw resources,
 * otherwise normal/selected images), the title, a red point, and a small tip bubble above the icon.
 * setTitleText(text, 1) shows a countdown in place of the title.
 */
public class MainTabItemView extends FrameLayout implements OnThemeChangedListener {

    public static final int TITLE_MODE_NORMAL = 0;
    public static final int TITLE_MODE_COUNTDOWN = 1;

    private final int mType;
    private final ImageView mIconView;
    private final LottieAnimationView mLottieView;
    private final TextView mTitleView;
    private final View mRedPoint;
    private final TextView mTipView;
    private int mIconNormal;
    private int mIconSelected;
    private int mRawNormal;
    private int mRawSelected;
    private String mTitle = "";
    private String mTip = "";

    public MainTabItemView(Context context, int type) {
        super(context);
        mType = type;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int iconSize = Util.dipToPixel(context, 24);

        FrameLayout iconFrame = new FrameLayout(context);
        mIconView = new ImageView(context);
        iconFrame.addView(mIconView, new FrameLayout.LayoutParams(iconSize, iconSize));
        mLottieView = new LottieAnimationView(context);
        mLottieView.setVisibility(GONE);
        iconFrame.addView(mLottieView, new FrameLayout.LayoutParams(iconSize, iconSize));
        column.addView(iconFrame, new LinearLayout.LayoutParams(iconSize, iconSize));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine();
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Util.dipToPixel(context, 2);
        column.addView(mTitleView, titleParams);
        addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        int pointSize = Util.dipToPixel(context, 7);
        mRedPoint = new View(context);
        GradientDrawable point = new GradientDrawable();
        point.setShape(GradientDrawable.OVAL);
        point.setColor(Color.RED);
        mRedPoint.setBackground(point);
        mRedPoint.setVisibility(GONE);
        FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(pointSize, pointSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        pointParams.leftMargin = iconSize / 2 + pointSize / 2;
        pointParams.topMargin = Util.dipToPixel(context, 4);
        addView(mRedPoint, pointParams);

        mTipView = new TextView(context);
        mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mTipView.setTextColor(Color.WHITE);
        mTipView.setSingleLine();
        int padH = Util.dipToPixel(context, 4);
        mTipView.setPadding(padH, 0, padH, 0);
        GradientDrawable tipBg = new GradientDrawable();
        tipBg.setCornerRadius(Util.dipToPixel(context, 7));
        tipBg.setColor(Color.RED);
        mTipView.setBackground(tipBg);
        mTipView.setVisibility(GONE);
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tipParams.leftMargin = iconSize;
        addView(mTipView, tipParams);

        updateState();
    }

    public int getType() {
        return mType;
    }

    /** Image icons, and Lottie raw resources (0 when the tab has none). */
    public void setIcons(int iconNormal, int iconSelected, int rawNormal, int rawSelected) {
        mIconNormal = iconNormal;
        mIconSelected = iconSelected;
        mRawNormal = rawNormal;
        mRawSelected = rawSelected;
        updateState();
    }

    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
        mTitleView.setText(mTitle);
    }

    /** mode 0: the tab's title; 1: a countdown shown in its place. */
    public void setTitleText(String text, int mode) {
        if (mode == TITLE_MODE_NORMAL) {
            setTitle(text);
        } else {
            mTitleView.setText(text);
        }
    }

    public String getTabName() {
        return mTitle;
    }

    public void showRedPoint(boolean show) {
        mRedPoint.setVisibility(show && TextUtils.isEmpty(mTip) ? VISIBLE : GONE);
    }

    /** An empty tip hides the bubble. */
    public void setTip(String tip) {
        mTip = tip == null ? "" : tip;
        mTipView.setText(mTip);
        mTipView.setVisibility(TextUtils.isEmpty(mTip) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(mTip)) {
            mRedPoint.setVisibility(GONE);
        }
    }

    public String getTip() {
        return mTip;
    }

    /** What the tab shows besides its title (the tip, or else the countdown), for click reports. */
    public String getReportText() {
        if (!TextUtils.isEmpty(mTip)) {
            return mTip;
        }
        CharSequence shown = mTitleView.getText();
        return shown == null || mTitle.contentEquals(shown) ? "" : shown.toString();
    }

    public boolean isRedPointShowing() {
        return mRedPoint.getVisibility() == VISIBLE;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }

    public void resumeAnimation() {
        if (mLottieView.getVisibility() == VISIBLE && !mLottieView.isAnimating()) {
            mLottieView.resumeAnimation();
        }
    }

    public void pauseAnimation() {
        if (mLottieView.isAnimating()) {
            mLottieView.pauseAnimation();
        }
    }

    private void updateState() {
        boolean selected = isSelected();
        int raw = selected ? mRawSelected : mRawNormal;
        if (raw != 0) {
            mIconView.setVisibility(GONE);
            mLottieView.setVisibility(VISIBLE);
            try {
                mLottieView.setAnimation(raw);
                mLottieView.setRepeatCount(selected ? 0 : com.airbnb.lottie.LottieDrawable.INFINITE);
                mLottieView.playAnimation();
            } catch (Throwable e) {
                LOG.e(e);
            }
        } else {
            mLottieView.setVisibility(GONE);
            mIconView.setVisibility(VISIBLE);
            int icon = selected ? mIconSelected : mIconNormal;
            if (icon != 0) {
                mIconView.setImageDrawable(ThemeManager.getInstance().getDrawable(icon));
            }
        }
        int color = ThemeManager.getInstance().getColor(selected ? R.color.theme_color_font : R.color.color_common_text_tertiary);
        mTitleView.setTextColor(color);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        updateState();
    }
}
