// Stand-in for the MSA OAID SDK (not served by a registry): the entry. The device here offers no ids, so every start
// answers 1008612 (device not supported) and the listener is not called back.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static volatile long globalTimeout;
    private static volatile boolean certInited;

    public static boolean InitCert(Context context, String cert) {
        certInited = cert != null && !cert.isEmpty();
        return certInited;
    }

    public static void setGlobalTimeout(long timeoutMs) {
        globalTimeout = timeoutMs;
    }

    /**
     * Never calls back; the MSA SDK calls onSupport where supported.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID,
                              IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
