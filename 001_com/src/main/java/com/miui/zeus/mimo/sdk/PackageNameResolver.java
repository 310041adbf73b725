/*
 * Chooses between two package names, both decoded by StringDecoder when the class loads. The
 * alternate name is returned only when a reflected feature flag reads true and the package manager
 * reports that package with non-null application info; every other case gets the default name.
 * getPackageInfoOrNull is public and folds any lookup exception into null.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import mimo_1011.strings.codec.StringDecoder;

public class PackageNameResolver {
    public static final String defaultPackageName = StringDecoder.decode(new byte[0], "");
    public static final String alternatePackageName = StringDecoder.decode(new byte[0], "");

    private PackageNameResolver() {
    }

    public static String choosePackageName(Context context) {
        // The flag is checked first, so the package manager is queried only when the flag is on.
        if (isFeatureEnabled() && isPackageInstalled(context, alternatePackageName)) {
            return alternatePackageName;
        }
        return defaultPackageName;
    }

    // Reads a static Boolean flag through reflection; false when it is missing or not a Boolean
    private static boolean isFeatureEnabled() {
        try {
            Object obj = Class.forName(StringDecoder.decode(new byte[0], "")).getField(StringDecoder.decode(new byte[0], "")).get(null);
            if (obj instanceof Boolean) {
                return ((Boolean) obj).booleanValue();
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfoOrNull = getPackageInfoOrNull(context, packageName, 0);
        // A package whose PackageInfo lacks applicationInfo counts as not installed, the same as a
        // failed lookup.
        return (packageInfoOrNull == null || packageInfoOrNull.applicationInfo == null) ? false : true;
    }

    public static PackageInfo getPackageInfoOrNull(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
