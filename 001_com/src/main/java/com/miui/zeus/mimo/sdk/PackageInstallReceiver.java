/*
 * Reacts to package broadcasts by matching the installed package name against ads recorded in
 * TaskScheduler. A matching ad goes to enqueuePopup with the current time, but only if the install
 * came within the install timeout of the ad's download start; otherwise the broadcast is ignored.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.OneTrackLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class PackageInstallReceiver extends BroadcastReceiver {

    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String logTag = PackageInstallReceiver.class.getSimpleName();

    /**
     * Largest gap, in milliseconds, between download start and install that still leads to a
     * popup.
     */
    private static final long downloadTimeoutMillis = NetworkConfig.INSTALL_TIMEOUT_MILLIS;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 139, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported || intent == null) return;

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the package name.
        String installPackageName = uri.getSchemeSpecificPart();
        if (TextUtils.isEmpty(installPackageName)) {
            return;
        }

        OneTrackLogger.info(logTag, installPackageName);
        // The entry is removed before the timeout check, so a late install also clears it.
        BaseAdInfo adInfo = TaskScheduler.getInstance().removeAdInfo(installPackageName);
        if (adInfo == null) {
            return;
        }
        long ts = System.currentTimeMillis();
        // The comparison is strictly greater: an install exactly downloadTimeoutMillis after the
        // start still qualifies.
        if (ts - adInfo.getDownloadStartTime() > downloadTimeoutMillis) {
            return;
        }
        TaskScheduler.getInstance().enqueuePopup(adInfo, ts);
    }
}
