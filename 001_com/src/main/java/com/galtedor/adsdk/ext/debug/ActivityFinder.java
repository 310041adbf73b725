package com.galtedor.adsdk.ext.debug;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** The activity a view is shown in, or null. */
public final class ActivityFinder {
    private ActivityFinder() {
    }

    public static Activity findActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Unwraps contexts until an activity turns up. A view made with an application context
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A base that is not a ContextWrapper ends the loop with null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
