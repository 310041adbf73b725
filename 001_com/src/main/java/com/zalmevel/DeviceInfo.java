package com.zalmevel;

import android.os.Build;

/**
 * The facts about the device that decide whether threads are created through the proxy (with a
 * smaller stack): vendor, Android version and whether the process runs as 32-bit.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static boolean isHuaweiDevice() {
        String m = Build.MANUFACTURER;
        String b = Build.BRAND;
        return (m != null && (m.equalsIgnoreCase("HUAWEI") || m.equalsIgnoreCase("HONOR")))
                || (b != null && (b.equalsIgnoreCase("HUAWEI") || b.equalsIgnoreCase("HONOR")));
    }

    /** Android 7.1 or older. */
    public static boolean isBelowAndroid8() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /** Whether this process runs with a 32-bit ABI (small address space for thread stacks). */
    public static boolean is32Cpu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !android.os.Process.is64Bit();
        }
        String arch = System.getProperty("os.arch", "");
        return !(arch.contains("64"));
    }
}
