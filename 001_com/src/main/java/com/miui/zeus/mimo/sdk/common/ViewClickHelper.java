package com.miui.zeus.mimo.sdk.common;

import android.view.View;

/** Sets a click listener on an ad view that may be absent from the template. */
public final class ViewClickHelper {

    private ViewClickHelper() {
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        // A null view is skipped, so callers need not check whether the template has the view.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
