/*
 * Abstract presenter that, while an ad is shown, keeps a MarketReceiverRegistrar registered for
 * the ad's package. It tears the registrar down on dismiss or when the download reports ready. The
 * other DownloadListener callbacks are empty hooks for subclasses. splitGuideText turns the ad's
 * guide text into a two-element array for display.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public abstract class GuideToastController implements AdPresenter, DownloadListener {

    /**
     * Holds at most one registrar. Both show and dismiss unregister it before dropping the
     * reference.
     */
    public MarketReceiverRegistrar toast;

    @Override
    public void dismiss() {
        if (toast != null) {
            this.toast.unregister();
            this.toast = null;
        }
    }

    @Override
    public void show(Activity activity, BaseAdInfo adInfo, AdInteraction adInteraction, InstallCallback installCallback) {
        // Missing activity, ad or interaction returns early and leaves any current registrar in
        // place. installCallback is not used here.
        if (activity == null || adInfo == null || adInteraction == null) {
            return;
        }
        // An existing registrar is unregistered before being replaced, so a repeated show leaves
        // only the newest receiver registered.
        if (this.toast != null) {
            this.toast.unregister();
            this.toast = null;
        }
        this.toast = new MarketReceiverRegistrar(activity);
        this.toast.register(adInfo.getPackageName(), this);
    }

    @Override
    public void onEvent() {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onPrepared(DownloadTask downloadTask) {
    }

    @Override
    public void onFailedWithReason(DownloadTask downloadTask, String reason) {
    }

    @Override
    public void onProgressCode(DownloadTask downloadTask, int i) {
    }

    @Override
    public void onStatusCode(DownloadTask downloadTask, int i) {
    }

    @Override
    public void onInstallSuccess() {
    }

    @Override
    public void onInstallFailed(int i) {
    }

    @Override
    public void onReady(DownloadTask downloadTask) {
        // Dismissal is posted to the main thread, so toast is cleared there whichever thread
        // reports readiness.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GuideToastController.this.dismiss();
            }
        });
    }

    @Override
    public void onInstallStart() {
    }

    public String[] splitGuideText(BaseAdInfo baseAdInfo) {
        String guideToastText = baseAdInfo.getGuideToastText();

        if (TextUtils.isEmpty(guideToastText)) {
            return null;
        }
        // Only the first two pieces are used. Example: pieces "a","b","c" give ["a","b"], and a
        // single piece "a" gives ["a",""]. Empty pieces become "", and null is returned when both
        // are empty or split yields no pieces.
        String[] split = guideToastText.split(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        if (split.length <= 0) {
            return null;
        }
        String firstText = split[0];
        String secondText = split.length > 1 ? split[1] : null;
        if (TextUtils.isEmpty(firstText) && TextUtils.isEmpty(secondText)) {
            return null;
        }
        String[] guideTexts = new String[2];
        if (TextUtils.isEmpty(firstText)) {
            firstText = "";
        }
        guideTexts[0] = firstText;
        if (TextUtils.isEmpty(secondText)) {
            secondText = "";
        }
        guideTexts[1] = secondText;
        return guideTexts;
    }
}
