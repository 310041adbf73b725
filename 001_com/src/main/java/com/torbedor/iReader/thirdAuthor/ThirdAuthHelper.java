package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import oauth.AccessToken;
import oauth.DownloadStateHandler;

/**
 * Third-party sign-in: the app keys of each platform, read from the manifest meta-data
 * ("&lt;platform&gt;_app_id", "_app_key", "_platform_key", "_site_url"; "" when missing), and the
 * tokens saved for each platform. The sign-in SDKs are not part of this build, so starting a
 * sign-in answers at once that the user was not signed in.
 */
public final class ThirdAuthHelper {

    private ThirdAuthHelper() {
    }

    public static String getAppId(Context context, String platform) {
        return meta(context, platform + "_app_id");
    }

    public static String getAppKey(Context context, String platform) {
        return meta(context, platform + "_app_key");
    }

    public static String getPlatformKey(Context context, String platform) {
        return meta(context, platform + "_platform_key");
    }

    public static String getSiteUrl(Context context, String platform) {
        return meta(context, platform + "_site_url");
    }

    /** Whether a token saved for the platform is still valid. */
    public static boolean isAuthValid(Context context, String platform) {
        AccessToken token = DownloadStateHandler.loadToken(context, platform);
        // A missing token counts as not valid.
        return token != null && token.isValid();
    }

    /** Forgets the token saved for the platform. */
    public static void clearAuth(Context context, String platform) {
        // The saved token is replaced with one built from an empty string rather than deleted.
        DownloadStateHandler.saveToken(context, platform, new AccessToken(""));
    }

    /**
     * Starts the platform's sign-in. Without its SDK the callback is told at once: failure
     * ({@link PayCallback#STATE_3}), no user.
     */
    public static void startAuthActivity(Context context, String token, String platform, PayCallback callback) {
        if (callback != null) {
            // The callback runs before this method returns, on the caller's thread, so it may run
            // while the caller is still setting up.
            callback.onPayResult(platform, PayCallback.STATE_3, null, "sign-in not available");
        }
    }

    private static String meta(Context context, String key) {
        if (context == null) {
            // A null context answers "", the same as a missing key.
            return "";
        }
        try {
            // Without GET_META_DATA, metaData is null and every key would read as "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            // String.valueOf returns values the manifest stored as numbers as text, for example
            // Integer 123 becomes "123".
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable e) {
            // A failure such as NameNotFoundException also answers "".
            return "";
        }
    }
}
