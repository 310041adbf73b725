/*
 * Answers flag and yes-or-no questions about an ad from its BaseAdInfo. Every method first asks
 * PatchProxy and, when the result reports isSupported, returns the patched value instead of
 * running its body. Otherwise a null ad gives the negative answer (null or false), and the
 * template decisions are delegated to the interstitial and reward template types.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialTemplateType;
import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplateEType;
import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplatePType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class AdTypeChecker {
    /**
     * Patch hook passed to PatchProxy.proxy by each method in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String getVideoFlag(BaseAdInfo baseAdInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{baseAdInfo}, null, changeQuickRedirect, true, 2565, new Class[]{BaseAdInfo.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (baseAdInfo == null) {
            return null;
        }

        // Fast mode is tested first, so a fast-mode ad yields "true" even if it is also a video
        // with a URL. A video ad with a non-empty URL yields "false", and anything else, including
        // a video ad without a URL, yields null.
        if (baseAdInfo.isFastModeVideo()) {
            return String.valueOf(true);
        } else if (baseAdInfo.isVideoAd() && !TextUtils.isEmpty(baseAdInfo.getVideoUrl())) {
            return String.valueOf(false);
        }

        return null;
    }

    /**
     * 是否全屏视频插屏
     */
    public static boolean isFullScreenInterstitial(BaseAdInfo baseAdInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{baseAdInfo}, null, changeQuickRedirect, true, 2562, new Class[]{BaseAdInfo.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (baseAdInfo == null) {
            return false;
        }

        // This method adds only the null guard; the classification itself comes from
        // InterstitialTemplateType.
        InterstitialTemplateType type = InterstitialTemplateType.typeOf(baseAdInfo);
        return type.isFullScreenInterstitialVideo();
    }

    /**
     * 是否模糊视频样式
     */
    public static boolean isBlurVideoStyle(BaseAdInfo baseAdInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{baseAdInfo}, null, changeQuickRedirect, true, 2564, new Class[]{BaseAdInfo.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (baseAdInfo == null) {
            return false;
        }

        // True only for new-style reward ads whose RewardTemplatePType and its RewardTemplateEType
        // both resolve and report a blurred frame bitmap; any null along that chain gives false.
        if (RewardTemplatePType.isNewStyle(baseAdInfo)) {
            RewardTemplatePType templatePType = RewardTemplatePType.typeOf(baseAdInfo);
            if (templatePType != null) {
                RewardTemplateEType templateEType = templatePType.getRewardTemplateEType(baseAdInfo);
                if (templateEType != null && templateEType.isBlurVideoFrameBitmap()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否特殊模板样式
     */
    public static boolean isSpecialTemplate(BaseAdInfo baseAdInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{baseAdInfo}, null, changeQuickRedirect, true, 2563, new Class[]{BaseAdInfo.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (baseAdInfo == null) {
            return false;
        }

        String templateType = baseAdInfo.getTemplateType();
        // A null or empty type returns false before any comparison; otherwise the result is true
        // only on an exact, case-sensitive match with the decoded constant.
        if (TextUtils.isEmpty(templateType) || !TextUtils.equals(templateType, StringDecoder.decrypt(new byte[]{}, ""))) {
            return false;
        }

        return true;
    }
}
