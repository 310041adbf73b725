// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the core entry; its request loader never fills.
package com.alimm.tanx.core;

import android.content.Context;

import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;

public class TanxCoreSdk {
    private static final Manager MANAGER = new Manager();

    public static Manager getSDKManager() {
        return MANAGER;
    }

    public static class Manager {
        public ITanxRequestLoader createRequestLoader(Context context) {
            return NoFillLoaders.requestLoader();
        }
    }
}
