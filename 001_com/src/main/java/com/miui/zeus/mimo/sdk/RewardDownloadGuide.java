/*
 * Highlights a download view inside a reward template with a masked guide overlay and a text view
 * beside it, and forwards the overlay's show and dismiss events to an AdPresenter.InstallCallback.
 * show runs the superclass first, then returns quietly unless the activity, ad info, interaction,
 * template type, target view and split guide text are all available. Only then does it store the
 * callback, dismiss any previous guide and build a new one. dismiss tears down the current guide,
 * notifies the callback and drops both references.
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

public class RewardDownloadGuide extends GuideToastController {
    public static ChangeQuickRedirect changeQuickRedirect;
    private GuideViewController guide;
    private AdPresenter.InstallCallback listener;

    @Override // com.miui.zeus.mimo.sdk.GuideToastController
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1274, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Superclass dismissal runs first, then this guide and the callback are released.
        super.dismiss();
        GuideViewController guideViewController = this.guide;
        if (guideViewController != null) {
            guideViewController.dismiss();
            this.guide = null;
        }
        AdPresenter.InstallCallback installCallback = this.listener;
        if (installCallback != null) {
            // The callback is notified and then cleared, so guide events that come later reach no
            // one.
            installCallback.onGuideDismiss();
            this.listener = null;
        }
    }

    @Override // com.miui.zeus.mimo.sdk.GuideToastController
    public void show(final Activity activity, BaseAdInfo baseAdInfo, final AdInteraction adInteraction, AdPresenter.InstallCallback installCallback) {
        int i;
        int i2;
        int i3;
        int i4;
        if (PatchProxy.proxy(new Object[]{activity, baseAdInfo, adInteraction, installCallback}, this, changeQuickRedirect, false, 1273, new Class[]{Activity.class, BaseAdInfo.class, AdInteraction.class, AdPresenter.InstallCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        // Runs even when the arguments checked below turn out to be null.
        super.show(activity, baseAdInfo, adInteraction, installCallback);
        if (activity == null || baseAdInfo == null || adInteraction == null) {
            return;
        }
        RewardTemplatePType typeOf = RewardTemplatePType.typeOf(baseAdInfo);
        if (typeOf == null) {
            return;
        }
        // RewardTemplateImgP1View templates highlight their card layout; every other interaction
        // highlights its card download view.
        final View bRCardLayout = adInteraction instanceof RewardTemplateImgP1View ? adInteraction.getBRCardLayout() : adInteraction.getBRCardDownloadView();
        if (bRCardLayout == null) {
            return;
        }
        final String[] splitGuideText = splitGuideText(baseAdInfo);
        // Null text means no guide; createView later reads elements 0 and 1, so a non-null result
        // needs at least two.
        if (splitGuideText == null) {
            return;
        }
        // Stored only after every check has passed, so an early return keeps the previous
        // callback.
        this.listener = installCallback;
        GuideViewController guideViewController = this.guide;
        // A guide still on screen is dismissed before a new one is built, without notifying the
        // callback.
        if (guideViewController != null) {
            guideViewController.dismiss();
            this.guide = null;
        }
        int downloadBtnCornerStyle = typeOf.getDownloadBtnCornerStyle();
        // The corner style picks the four padding values: 0 gives 72.7 dp on all four, 1 gives 0,
        // 0, 13.1 dp, 13.1 dp, 2 gives 13.1 dp on all four, and any other style gives zero
        // padding.
        if (downloadBtnCornerStyle == 0) {
            i = AndroidUtils.dpToPx(activity, 72.7f);
            i2 = i;
            i3 = i2;
            i4 = i3;
        } else {
            if (downloadBtnCornerStyle == 1) {
                i3 = AndroidUtils.dpToPx(activity, 13.1f);
                i4 = i3;
                i = 0;
                i2 = 0;
            } else if (downloadBtnCornerStyle == 2) {
                i = AndroidUtils.dpToPx(activity, 13.1f);
                i2 = i;
                i3 = i2;
                i4 = i3;
            } else {
                i = 0;
                i2 = 0;
                i3 = 0;
                i4 = 0;
            }
        }
        GuideBuilder guideBuilder = new GuideBuilder();
        // Configured to dismiss on touch and to be cancelable; the padding values go in the order
        // computed above.
        guideBuilder.targetView(bRCardLayout).setMaskAlpha(150).setOffset(0).setDismissOnTouch(true).setCancelable(true).setPadding(i, i2, i3, i4).setPosition(0);
        guideBuilder.setListener(new GuideBuilder.Listener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // com.miui.zeus.mimo.sdk.view.guide.GuideBuilder.Listener
            public void onDismiss() {
                // Reads the field at event time, so a callback already cleared by dismiss() is not
                // called.
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1276, new Class[0], Void.TYPE).isSupported || RewardDownloadGuide.this.listener == null) {
                    return;
                }
                RewardDownloadGuide.this.listener.onGuideDismiss();
            }

            @Override // com.miui.zeus.mimo.sdk.view.guide.GuideBuilder.Listener
            public void onShow() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1275, new Class[0], Void.TYPE).isSupported || RewardDownloadGuide.this.listener == null) {
                    return;
                }
                RewardDownloadGuide.this.listener.onGuideShown();
            }
        });
        guideBuilder.addComponent(new GuideComponent() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // com.miui.zeus.mimo.sdk.GuideComponent
            public int getGravity() {
                return 2;
            }

            @Override // com.miui.zeus.mimo.sdk.GuideComponent
            public int getOffsetX() {
                return 0;
            }

            @Override // com.miui.zeus.mimo.sdk.GuideComponent
            public int getOffsetY() {
                return 0;
            }

            @Override // com.miui.zeus.mimo.sdk.GuideComponent
            public int getPadding() {
                return 32;
            }

            @Override // com.miui.zeus.mimo.sdk.GuideComponent
            public View createView(ViewGroup parent) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parent}, this, changeQuickRedirect, false, 1277, new Class[]{ViewGroup.class}, View.class);
                if (proxy.isSupported) {
                    return (View) proxy.result;
                }
                RewardVideoMaskBView create = RewardVideoMaskBView.create(parent);
                create.setTexts(splitGuideText[0], splitGuideText[1]);
                // Limits the text view to the target's measured width, which is 0 if the target
                // has not been measured yet.
                create.setMaxWith(bRCardLayout.getMeasuredWidth());
                return create;
            }
        });
        // Kept in guide before showing so that dismiss() or the next show() can close it.
        GuideViewController build = guideBuilder.build();
        this.guide = build;
        build.show(activity);
    }
}
