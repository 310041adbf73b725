package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers.
 */
final class IntentUtils {
    private IntentUtils() {
    }

    /** True when some activity can handle the intent. */
    static boolean canResolve(Context context, Intent intent) {
        try {
            // A null context or intent, or any lookup error, counts as unresolvable.
            return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
