package com.miui.zeus.mimo.sdk.activate;

import com.miui.zeus.mimo.sdk.ActivatePopup;
import com.miui.zeus.mimo.sdk.ActivatePopupDialog;

/** The look of the activate popup; style A is the only one, and the default. */
public enum ActivatePopupStyleType {
    POPUP_A;

    /**
     * Every style number, known or not, gives POPUP_A.
     */
    public static ActivatePopupStyleType typeOf(int styleType) {
        return POPUP_A;
    }

    public ActivatePopup create() {
        return new ActivatePopupDialog();
    }
}
