// Stand-in for the app component API module "com.dj.api" (not served by a registry): the loading / empty /
// error panel of a page. The panel itself comes from a Factory that the host registers in IMgr; with none
// registered, callers keep their own views.
package com.dj.api.component.ui;

import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EmptyUI {
    void onLoading();

    void onNone();

    void onError();

    void hide();

    boolean isHide();

    /** The panel that is shown now, or null when hidden. */
    View getShowingView();

    void setLoadingTipText(String text);

    void setNoneTipText(String text);

    void setErrorTipText(String text);

    void setErrorBtnText(String text);

    /** Called when the error panel's button is tapped. */
    void onErrorClick(Function1<EmptyUI, Unit> onClick);

    interface Factory {
        /** Makes a panel inside parent. */
        EmptyUI create(ViewGroup parent);
    }
}
