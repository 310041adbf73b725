// Stand-in for the Alimama Tanx ad SDK (not served by a registry): the UI entry. Starting reports that the SDK
// is not available; its ad loader never fills.
package com.alimm.tanx.ui;

import android.content.Context;

import com.alimm.tanx.core.NoFillLoaders;
import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.config.TanxConfig;

public class TanxSdk {
    private static final Manager MANAGER = new Manager();
    private static volatile TanxConfig config;

    public static void init(Context context, TanxConfig tanxConfig, TanxInitListener listener) {
        config = tanxConfig;
        if (listener != null) {
            listener.error(-1, "ad sdk not available");
        }
    }

    public static Manager getSDKManager() {
        return MANAGER;
    }

    public static class Manager {
        public ITanxAdLoader createAdLoader(Context context) {
            return NoFillLoaders.adLoader();
        }

        public String getSDKVersion() {
            return "";
        }
    }
}
