package com.torbedor.app.provider.device;

/**
 * The network kind for the device's request parameters.
 */
public class NetProvider {

    /**
     * The same NetType object as the app provider's, not a second one.
     */
    public static final com.torbedor.app.provider.NetProvider.NetType mNetType =
            com.torbedor.app.provider.NetProvider.mNetType;
}
