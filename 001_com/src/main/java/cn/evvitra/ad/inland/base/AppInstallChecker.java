package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Whether the app a deep link opens is installed.
 */
public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isInstalled(Context context, String deepLink) {
        // No context or no link is reported as not installed.
        if (context == null || TextUtils.isEmpty(deepLink)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // Counts as installed when any activity resolves a VIEW intent for the link, whichever
            // app that is.
            return intent.resolveActivity(context.getPackageManager()) != null;
        } catch (Throwable e) {
            // A malformed link or a PackageManager failure also counts as not installed.
            return false;
        }
    }
}
