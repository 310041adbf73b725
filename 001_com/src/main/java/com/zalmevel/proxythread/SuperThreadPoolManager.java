/*
 * Enables proxy threads for matching device, Android-version, CPU-width and ROM combinations, and
 * supplies a stack size.
 */
package com.zalmevel.proxythread;

import com.zalmevel.DeviceInfo;

import device.RomUtils;

public class SuperThreadPoolManager {
    public static boolean isProxyThreadEnable() {
        return (DeviceInfo.isHuaweiDevice() && DeviceInfo.isBelowAndroid8()) || (DeviceInfo.is32Cpu() && RomUtils.isProxyThreadSupported());
    }


    public static long getStackSize() {
        return -512 * 1024;
    }
}
