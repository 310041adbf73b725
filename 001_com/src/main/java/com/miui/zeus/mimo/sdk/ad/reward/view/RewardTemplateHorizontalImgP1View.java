package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The landscape reward template P1: the video fills the screen and the bottom card stands at its
 * lower right corner, a third of the width wide.
 */
public class RewardTemplateHorizontalImgP1View extends RewardTemplateBaseView {
    public RewardTemplateHorizontalImgP1View(ViewGroup parent) {
        super(parent);
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(width, -2);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        cardParams.rightMargin = dp(16);
        cardParams.bottomMargin = dp(16);
        mainPage.addView(brCard, cardParams);
        RelativeLayout.LayoutParams dspParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dspParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dspParams.leftMargin = dp(16);
        dspParams.bottomMargin = dp(8);
        mainPage.addView(dspView, dspParams);
    }
}
