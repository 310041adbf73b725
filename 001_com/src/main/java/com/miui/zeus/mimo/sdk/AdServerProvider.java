/*
 * Picks the ad server endpoint: getAdServer builds a MimoAdServer for the staging URL when
 * MimoSdkInitHolder reports staging on, and for the production URL otherwise.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.MimoAdServer;
import com.miui.zeus.mimo.sdk.utils.MimoSdkInitHolder;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class AdServerProvider {
    public static final double RATIO = 2.3d;
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String primaryTag;
    private static final String productionServerUrl;
    private static final String secondaryTag;
    private static final String stagingServerUrl;

    static {
        // Each tag and URL is decoded once at class load from its byte table; getAdServer reads
        // only the two URLs.
        byte[] primaryTagBytes = {};
        byte[] secondaryTagBytes = {};
        byte[] stagingServerUrlBytes = {};
        byte[] productionServerUrlBytes = {};
        primaryTag = StringDecoder.decode(primaryTagBytes, "");
        secondaryTag = StringDecoder.decode(secondaryTagBytes, "");
        stagingServerUrl = StringDecoder.decode(stagingServerUrlBytes, "");
        productionServerUrl = StringDecoder.decode(productionServerUrlBytes, "");
    }

    public static MimoAdServer getAdServer() {
        // When the installed redirect reports that it handles this call, its result is returned
        // instead of the normal logic.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2216, new Class[0], MimoAdServer.class);
        if (proxy.isSupported) {
            return (MimoAdServer) proxy.result;
        }
        // A new server object is built on every call, so a change to the staging setting applies
        // from the next call.
        return MimoSdkInitHolder.isStagingOn() ? new MimoAdServer(stagingServerUrl) : new MimoAdServer(productionServerUrl);
    }
}
