package com.telrono.advlib.__remote__.utils.device;

import java.io.File;

/**
 * Whether the device is rooted: a su binary in one of the usual places, or a test-keys build.
 */
public final class PrivilegeChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    private PrivilegeChecker() {
    }

    public static boolean isPrivileged() {
        String tags = android.os.Build.TAGS;
        // A build signed with test keys counts as rooted without checking any path.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // The first path found decides; the rest are not checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
