package com.miui.zeus.mimo.sdk.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.MimoLogger;
import com.miui.zeus.mimo.sdk.PackageNameResolver;

/**
 * Has the system app store open an installed app for an ad (a remote launch): the target link
 * goes to the store with the ad's parameters and the package. Where the store cannot take the
 * link, nothing is opened and the caller opens the app itself.
 */
public class RemoteInstallProxy {
    private static final String TAG = "RemoteInstallProxy";
    private final Context context;

    public RemoteInstallProxy(Context context) {
        this.context = context;
    }

    /**
     * True when the store took the link.
     */
    public boolean activate(String remoteParams, String targetUrl, String packageId) {
        // Without a context or a link there is nothing to hand over. False lets the caller open
        // the app itself.
        if (context == null || TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            // Limited to the store's package, so no other app receives the link.
            intent.setPackage(PackageNameResolver.choosePackageName(context));
            intent.putExtra("params", remoteParams);
            intent.putExtra("packageName", packageId);
            // The context need not be an activity; starting an activity from a non-activity
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checked first, so a store that cannot take the link gives false instead of an
            // exception.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MimoLogger.error(TAG, "remote launch failed", e);
            return false;
        }
    }
}
