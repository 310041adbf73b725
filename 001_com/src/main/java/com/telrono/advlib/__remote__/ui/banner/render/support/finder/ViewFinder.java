package com.telrono.advlib.__remote__.ui.banner.render.support.finder;

import android.content.Context;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.proto.response.NativeMaterial;

/**
 * Decides what a download prompt names.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** Whether the prompt names the ad's app: it has a name and is not the host app itself. */
    public static boolean shouldShowAppName(Context context, AdsObject ads) {
        if (ads == null || TextUtils.isEmpty(ads.getAppName())) {
            return false;
        }
        NativeMaterial material = ads.native_material;
        // Without a context or native material the package cannot be compared, so the app name is
        // shown.
        return context == null || material == null || !context.getPackageName().equals(material.app_package);
    }
}
