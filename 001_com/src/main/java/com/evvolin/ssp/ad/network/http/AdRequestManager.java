/*
 * Keeps one shared instance and forwards ad and init requests to NetworkClient: ad requests are
 * posted to ApiUrls.requestUrl() with the app id and params, init requests are fetched from the
 * app's init URL, and each result goes to the supplied callback.
 */
package com.evvolin.ssp.ad.network.http;

import android.content.Context;

import com.evvolin.ssp.ad.network.request.model.AdRequestParams;

public class AdRequestManager {
    /**
     * Created lazily by getInstance; the double null check takes the class lock only while no
     * instance exists.
     */
    private static  AdRequestManager instance;

    private AdRequestManager(Context context) {
    }

    /**
     * The context is only passed on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static AdRequestManager getInstance(Context context) {
        if (null == instance) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager(context);
                }
            }
        }
        return instance;
    }

    public void loadAdInfo(String appId,
            AdRequestParams params, final Callbacks.AdLoadCallback l) {
        NetworkClient.getInstance().post(ApiUrls.requestUrl(), appId, params, l);
    }

    public void loadInitInfo( String appId, final Callbacks.InitCallback l) {
        NetworkClient.getInstance().get(ApiUrls.getSdkInitUrl(appId), l);
    }
}
