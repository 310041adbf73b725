package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Points an intent without a package at the app that would handle it, so it opens there
 * directly rather than through a chooser.
 */
public final class IntentPackageResolver {
    private IntentPackageResolver() {
    }

    public static void resolvePackage(Intent intent, Context context) {
        // With no intent or no context, the intent is left as it was.
        if (intent == null || context == null) {
            return;
        }
        // MATCH_DEFAULT_ONLY keeps to activities that accept implicit intents, as startActivity
        // does.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A match in the "android" package is the system chooser, shown when several apps fit, so
        // no package is set then.
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            intent.setPackage(info.activityInfo.packageName);
        }
    }
}
