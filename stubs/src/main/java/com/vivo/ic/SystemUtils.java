// Stand-in for the vivo common utilities (not served by a registry): facts of the device.
package com.vivo.ic;

import android.os.Build;

public class SystemUtils {
    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
