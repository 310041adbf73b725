/*
 * Initialises the Tanx SDK from an AdConfig and logs progress before the call, right after it
 * returns, and when TanxInitListener reports success or an error code. Any throwable from building
 * the config or from init is logged with its stack trace and not passed on.
 */
package com.galtedor.adsdk.ext.init;

import android.content.Context;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.alimm.tanx.ui.TanxSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.MhExtSdk;

public class AdCacheManager {

    /**
     * Maps config fields: token as app key, extra as OAID.
     * Init uses the application, not ctx.
     */
    public static void initTanxSdk(Context ctx, AdConfig adConfig) {
        try {
            LogUtil.i("adkit_MhTnx", "Tnx init");
            // OAID collection and the all-ids switch are on, while IMEI collection, debug and
            // network debug are off.
            TanxConfig tanxConfig = new TanxConfig.Builder()
                    .appName(adConfig.getAppName())
                    .appId(adConfig.getAppId())
                    .appKey(adConfig.getToken())
                    .oaid(adConfig.getExtra())
                    .oaidSwitch(true)
                    .imeiSwitch(false)
                    .idAllSwitch(true)
                    .debug(false)
                    .netDebug(false)
                    .build();
            TanxSdk.init(MhExtSdk.getApplication(), tanxConfig, new TanxInitListener() {
                @Override
                public void succ() {
                    LogUtil.i("adkit_MhTnx", "Tnx init succ");
                }

                @Override
                public void error(int code, String msg) {
                    LogUtil.e("adkit_MhTnx", "Tnx init code=" + code + "  msg=" + msg);
                }
            });
            // This line runs as soon as init returns, so it can be logged before succ or error; it
            // only records that the call was made.
            LogUtil.i("adkit_MhTnx", "Tnx init exe");
        } catch (Throwable t) {
            LogUtil.e("adkit_MhTnx", "Tnx init Exception", t);
        }
    }
}
