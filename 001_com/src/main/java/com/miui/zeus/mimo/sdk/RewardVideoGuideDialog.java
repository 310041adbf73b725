/*
 * Shows a highlight guide over the download area of a reward video card and relays the guide's
 * visibility to an install callback. show checks its inputs, picks the target view from the card,
 * closes any guide already held, and builds a new one with GuideBuilder. The new guide's only
 * component is a RewardVideoMaskBView, placed according to the card's template type. The guide and
 * the callback are kept in fields so that dismiss can close the guide and tell the callback. Both
 * fields are cleared, so a second dismiss runs only the parent's dismiss.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplatePType;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateImgP1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardVideoMaskBView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.guide.GuideBuilder;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 激励视频点击引导
 */
public class RewardVideoGuideDialog extends GuideToastController {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The guide currently held, or null; replaced by each show that passes its checks and cleared
     * by dismiss.
     */
    private GuideViewController guide;
    /**
     * Receives onGuideShown and onGuideDismiss; assigned only after show has passed all its
     * checks.
     */
    private AdPresenter.InstallCallback listener;

    @Override
    public void dismiss() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1267, new Class[0], Void.TYPE).isSupported) {
            // The parent is dismissed first, then the guide, then the callback is told; each field
            // is nulled after use.
            super.dismiss();
            GuideViewController guideView2 = this.guide;
            if (guideView2 != null) {
                guideView2.dismiss();
                this.guide = null;
            }
            AdPresenter.InstallCallback installCallback = this.listener;
            if (installCallback != null) {
                installCallback.onGuideDismiss();
                this.listener = null;
            }
        }
    }

    @Override
    public void show(final Activity activity, BaseAdInfo baseAdInfo, AdInteraction adInteraction, AdPresenter.InstallCallback installCallback) {
        if (PatchProxy.proxy(new Object[]{activity, baseAdInfo, adInteraction, installCallback}, this, changeQuickRedirect, false, 1266, new Class[]{Activity.class, BaseAdInfo.class, AdInteraction.class, AdPresenter.InstallCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        // The parent's show runs before any check, so it also runs for calls this method then
        // abandons.
        super.show(activity, baseAdInfo, adInteraction, installCallback);
        // A null input, a null split of the guide text, an unknown template type or a missing
        // target view each end show silently, leaving any earlier guide and callback in place.
        if (activity == null || baseAdInfo == null || adInteraction == null) {
            return;
        }
        final String[] splitGuideText = splitGuideText(baseAdInfo);
        if (splitGuideText == null) {
            return;
        }
        final RewardTemplatePType typeOf = RewardTemplatePType.typeOf(baseAdInfo);
        if (typeOf == null) {
            return;
        }
        // Image template P1 views highlight their whole card layout; other interactions highlight
        // only the download view.
        final View bRCardDownloadView = adInteraction instanceof RewardTemplateImgP1View ? adInteraction.getBRCardLayout() : adInteraction.getBRCardDownloadView();
        if (bRCardDownloadView == null) {
            return;
        }
        this.listener = installCallback;
        // An earlier guide is closed before the new one is built, so only the new guide is kept in
        // the field.
        GuideViewController guideView2 = this.guide;
        if (guideView2 != null) {
            guideView2.dismiss();
            this.guide = null;
        }
        GuideBuilder guideBuilder = new GuideBuilder();
        // The target is highlighted with zero alpha, zero corner radius and zero padding, and is
        // not overlaid.
        guideBuilder.setTargetView(bRCardDownloadView).setAlpha(0).setHighTargetCorner(0).setOverlayTarget(false).setHighTargetPadding(0);
        guideBuilder.setVisibilityListener(new GuideBuilder.VisibilityListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onDismiss() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1269, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The callback is read from the field when the event fires, so once dismiss clears
                // it, later events reach no one.
                if (RewardVideoGuideDialog.this.listener != null) {
                    RewardVideoGuideDialog.this.listener.onGuideDismiss();
                }
            }

            @Override
            public void onShown() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1268, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (RewardVideoGuideDialog.this.listener != null) {
                    RewardVideoGuideDialog.this.listener.onGuideShown();
                }
            }
        });
        guideBuilder.addComponent(new GuideViewProvider() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public int getXOffset() {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1271, new Class[0], Integer.TYPE);
                if (proxy.isSupported) {
                    return ((Integer) proxy.result).intValue();
                }
                // The horizontal offset comes from the template type, so each layout can place the
                // mask differently.
                return typeOf.getXOffset();
            }

            @Override
            public int getYOffset() {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1272, new Class[0], Integer.TYPE);
                if (proxy.isSupported) {
                    return ((Integer) proxy.result).intValue();
                }
                // A fixed 2 dp vertical gap, converted to pixels for the current screen density.
                return AndroidUtils.dpToPx(2.0f);
            }

            @Override
            public int getAnchor() {
                return 2;
            }

            @Override
            public int getFitPosition() {
                return 32;
            }

            @Override
            public View getView(ViewGroup viewGroup) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{viewGroup}, this, changeQuickRedirect, false, 1270, new Class[]{ViewGroup.class}, View.class);
                if (proxy.isSupported) {
                    return (View) proxy.result;
                }
                // For a card measured at 333 px with an x offset of 20, the limit is 999 / 5 =
                // 199, minus 20, giving 179 px; an unmeasured card reports width 0, which makes
                // the limit negative.
                RewardVideoMaskBView maskView = RewardVideoMaskBView.create(viewGroup);
                String[] guideTexts = splitGuideText;
                // Relies on the split text having at least two entries: index 0 and index 1 become
                // the two guide lines.
                maskView.setGuideText(guideTexts[0], guideTexts[1]);
                // the mask may take at most three fifths of the card, minus its horizontal offset
                maskView.setMaxWith(((bRCardDownloadView.getMeasuredWidth() * 3) / 5) - getXOffset());
                return maskView;
            }
        });
        GuideViewController createdGuide = guideBuilder.createGuide();
        this.guide = createdGuide;
        // The guide is stored before it is shown, so dismiss can reach it from then on.
        createdGuide.show(activity);
    }
}
