package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.InterstitialLayoutHost;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialCardTemplateView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * The interstitial templates an ad can name (by the enum's name, case ignored): the portrait
 * card, the landscape card (8 horizontal), the full-screen video and the free-form
 * ("xenomorph") card. An unknown or missing name gives the portrait card.
 */
public enum InterstitialTemplateType {
    /**
     * Flags: horizontal, full-screen video, free-form. Each template sets at most one.
     */
    TEMPLATE_1(false, false, false),
    TEMPLATE_8_HORIZONTAL(true, false, false),
    TEMPLATE_FULL_VIDEO(false, true, false),
    TEMPLATE_XENOMORPH(false, false, true);

    private final boolean horizontal;
    private final boolean fullScreenVideo;
    private final boolean xenomorph;

    InterstitialTemplateType(boolean horizontal, boolean fullScreenVideo, boolean xenomorph) {
        this.horizontal = horizontal;
        this.fullScreenVideo = fullScreenVideo;
        this.xenomorph = xenomorph;
    }

    /**
     * A null ad gives the portrait card.
     */
    public static InterstitialTemplateType typeOf(BaseAdInfo adInfo) {
        return adInfo == null ? TEMPLATE_1 : typeOf(adInfo.getTemplateType(), adInfo.isAppDownloadAd());
    }

    /**
     * A free-form card needs the six elements of an app ad, so an app ad naming it gets the
     * portrait card instead.
     */
    public static InterstitialTemplateType typeOf(String templateType, boolean appDownloadAd) {
        if (!TextUtils.isEmpty(templateType)) {
            for (InterstitialTemplateType type : values()) {
                // Matched against the constant's name, so renaming a constant changes which ad
                // strings select it.
                if (type.name().equalsIgnoreCase(templateType)) {
                    return type.xenomorph && appDownloadAd ? TEMPLATE_1 : type;
                }
            }
        }
        return TEMPLATE_1;
    }

    public boolean isXenomorpType() {
        return xenomorph;
    }

    public boolean isFullScreenInterstitialVideo() {
        return fullScreenVideo;
    }

    /**
     * Returns null without an activity. Every template, the free-form one too, builds the same
     * card view, differing only by its landscape and full-screen flags.
     */
    public InterstitialLayoutHost newTemplateView(Activity activity, String templateType) {
        if (activity == null) {
            return null;
        }
        return new InterstitialCardTemplateView(activity, horizontal, fullScreenVideo);
    }
}
