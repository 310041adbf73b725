package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The portrait reward template P1: the video fills the screen and the bottom card sits over its
 * lower edge, with the dsp mark above it.
 */
public class RewardTemplateImgP1View extends RewardTemplateBaseView {
    public RewardTemplateImgP1View(ViewGroup parent) {
        super(parent);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardParams.leftMargin = cardParams.rightMargin = dp(12);
        cardParams.bottomMargin = dp(24);
        mainPage.addView(brCard, cardParams);
        RelativeLayout.LayoutParams dspParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dspParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dspParams.leftMargin = dp(12);
        dspParams.bottomMargin = dp(8);
        mainPage.addView(dspView, dspParams);
    }
}
