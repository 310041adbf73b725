package com.telrono.advlib.__remote__.core;

import android.content.Context;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;

/**
 * Reports the installs and launches of the apps that ads download.
 */
public final class InstallReporter {
    private InstallReporter() {
    }

    /** The install of the ad's app starts: its install-begin monitors are sent. */
    public static void onInstallStart(AdsObject adsObject) {
        // Nothing is sent without native material. The monitor list is passed on as it is.
        if (adsObject != null && adsObject.native_material != null) {
            NetworkReporter.reportUrlList(adsObject.native_material.installation_begin_monitor);
        }
    }

    /** The ad's installed app is launched. */
    public static void onLaunch(Context context, AdsObject adsObject) {
        if (adsObject != null) {
            // Unlike onInstallStart, this sends a "launch" event rather than monitor urls.
            NetworkReporter.report(context, adsObject, "launch", null);
        }
    }
}
