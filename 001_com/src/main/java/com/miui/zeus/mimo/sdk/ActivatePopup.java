package com.miui.zeus.mimo.sdk;

import android.view.View;

import com.miui.zeus.mimo.sdk.activate.ActivatePopupInfo;

/** A popup that offers to open an app the user installed from an ad. */
public interface ActivatePopup {

    /**
     * listener hears onShow, the user's clicks on activate or close, and onDismiss for this
     * showing.
     */
    void show(ActivatePopupInfo popupInfo, ActivatePopupListener listener);

    void dismiss();

    /** Told what the user does with the popup. */
    interface ActivatePopupListener {
        void onShow();

        void onDismiss();

        void onActivateClick(View view);

        void onCloseClick(View view);
    }
}
