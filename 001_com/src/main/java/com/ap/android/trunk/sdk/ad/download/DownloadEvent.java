package com.ap.android.trunk.sdk.ad.download;

import java.util.ArrayList;
import java.util.List;

/**
 * One app download started from an ad: the apk file, the app's package, the notification id of
 * the download, the ad's click and request ids, its conversion tracking value and landing page,
 * and the urls still downloading. Saved until the app is installed.
 */
public class DownloadEvent {
    public String apkFile;
    public String pkg;
    public String downloadID;
    public String conversion;
    public String clickID;
    public String requestID;
    public String landingPage;
    public List<String> downloadingUrls = new ArrayList<>();

    @Override
    public String toString() {
        return "DownloadEvent{pkg=" + pkg + ", file=" + apkFile + ", downloadID=" + downloadID
                + ", requestID=" + requestID + "}";
    }
}
