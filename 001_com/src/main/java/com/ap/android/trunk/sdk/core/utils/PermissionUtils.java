package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks.
 */
final class PermissionUtils {
    private PermissionUtils() {
    }

    static boolean isPermissionGranted(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Denied with "don't ask again": not granted and no rationale would be shown.
     */
    static boolean isPermissionSilenceDenied(Activity activity, String permission) {
        // Also true for a permission never requested yet, since no rationale is shown before the
        // first request.
        return activity != null && !isPermissionGranted(activity, permission)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Keeps the order given. No permissions gives an empty array.
     */
    static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isPermissionGranted(context, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }
}
