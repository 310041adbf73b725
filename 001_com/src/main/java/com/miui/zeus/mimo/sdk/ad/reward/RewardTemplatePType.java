package com.miui.zeus.mimo.sdk.ad.reward;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.AdInteraction;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalImgP1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateImgP1View;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/**
 * The playing-page templates of a reward video, chosen by the ad's orientation: P1 for a
 * portrait ad, P1_HORIZONTAL for a landscape one. Each builds its template view and says how
 * the install guide lines up with its download button.
 */
public enum RewardTemplatePType {
    /**
     * Round download button (corner style 0).
     */
    P1(0, 12f),
    /**
     * Rounded-rectangle download button (corner style 2).
     */
    P1_HORIZONTAL(2, 16f);

    private final int downloadBtnCornerStyle;
    private final float xOffsetDp;

    RewardTemplatePType(int downloadBtnCornerStyle, float xOffsetDp) {
        this.downloadBtnCornerStyle = downloadBtnCornerStyle;
        this.xOffsetDp = xOffsetDp;
    }

    /**
     * The template for the ad, or null without an ad.
     */
    public static RewardTemplatePType typeOf(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        return adInfo.isVerticalAd() ? P1 : P1_HORIZONTAL;
    }

    /**
     * Ads that name a template use the new-style pages.
     */
    public static boolean isNewStyle(BaseAdInfo adInfo) {
        return adInfo != null && !TextUtils.isEmpty(adInfo.getTemplateType());
    }

    public AdInteraction newTemplateView(ViewGroup parent) {
        return this == P1 ? new RewardTemplateImgP1View(parent) : new RewardTemplateHorizontalImgP1View(parent);
    }

    /**
     * Ads with market screenshots end on the screenshots page; others on the blurred frame.
     */
    public RewardTemplateEType getRewardTemplateEType(BaseAdInfo adInfo) {
        return adInfo != null && adInfo.getMarketScreenshotType() > 0 ? RewardTemplateEType.E1 : RewardTemplateEType.E2;
    }

    /**
     * 0 round, 1 rounded top corners, 2 rounded rectangle.
     */
    public int getDownloadBtnCornerStyle() {
        return downloadBtnCornerStyle;
    }

    /**
     * How far the guide text stands in from the button's edge, in pixels.
     */
    public int getXOffset() {
        return AndroidUtils.dpToPx(xOffsetDp);
    }
}
