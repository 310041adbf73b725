package com.torbedor.net;

/** Current network type of the device (-1 none, 3 wifi). */
public interface INetWork {
    /**
     * No codes other than -1 and 3 are defined here.
     */
    int getNetWorkType();
}
