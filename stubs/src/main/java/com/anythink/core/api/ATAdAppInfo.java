// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): the app facts of a download ad.
package com.anythink.core.api;

public abstract class ATAdAppInfo {
    public abstract String getAppName();

    public abstract String getPublisher();

    public abstract String getAppVersion();

    public abstract long getAppSize();

    public abstract String getDownloadCount();

    public abstract String getAppPrivacyUrl();

    public abstract String getAppPermissonUrl();

    public abstract String getAppPackageName();
}
