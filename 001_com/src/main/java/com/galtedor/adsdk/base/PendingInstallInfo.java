package com.galtedor.adsdk.base;

/**
 * A finished app download waiting for its install: the link it came from, the app's package and
 * the id of its notification (-1 when it has none).
 */
public class PendingInstallInfo {
    public final String downloadUrl;
    public final String packageName;
    public final int notifyId;

    public PendingInstallInfo(String downloadUrl, String packageName, int notifyId) {
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
        this.notifyId = notifyId;
    }
}
