package com.miui.zeus.mimo.sdk;

import android.app.Activity;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/** A guide shown over an ad (install dialog or toast-like guide), told to its caller. */
public interface AdPresenter {

    /**
     * installCallback hears when the guide shows and when it goes away.
     */
    void show(Activity activity, BaseAdInfo adInfo, AdInteraction adInteraction, InstallCallback installCallback);

    void dismiss();

    /** Told when the guide shows and when it goes away. */
    interface InstallCallback {
        void onGuideShown();

        void onGuideDismiss();
    }
}
