// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): the app facts shown for a download ad.
package com.bytedance.sdk.openadsdk;

public interface ComplianceInfo {
    String getAppVersion();

    String getDeveloperName();

    String getPrivacyUrl();

    String getPermissionUrl();

    String getFunctionDescUrl();
}
