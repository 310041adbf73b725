package com.evvolin.ssp.ad.network.http;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Server addresses of the SDK, built on {@link #baseUrl}. The base is empty until the host sets it;
 * then every call fails at once and an ad load ends with no fill.
 */
public final class ApiUrls {
    public static String baseUrl = "";

    private ApiUrls() {
    }

    public static String requestUrl() {
        // baseUrl must not end in "/", or the path becomes "//ad/request".
        return TextUtils.isEmpty(baseUrl) ? "" : baseUrl + "/ad/request";
    }

    public static String getSdkInitUrl(String appId) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        // Gives base + "/sdk/init?app_id=..." with the id encoded; a null id is sent as an empty
        // app_id.
        return Uri.parse(baseUrl + "/sdk/init").buildUpon()
                .appendQueryParameter("app_id", appId == null ? "" : appId)
                .build().toString();
    }
}
