package com.ap.android.trunk.sdk.core.utils;

import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Brings an installed app to the front.
 */
public final class AppLinkUtils {
    private AppLinkUtils() {
    }

    /** True when the app's launcher activity was started (or brought forward). */
    public static boolean bringToFront(ContextWrapper context, String packageName) {
        try {
            // Null when the package is absent or has no launcher activity; the caller then gets
            // false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            // NEW_TASK is needed because the context need not be an activity. REORDER_TO_FRONT
            // reuses a running activity instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.w("AppLinkUtils", "bring to front failed", e);
            return false;
        }
    }
}
