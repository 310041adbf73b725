/*
 * Initialises the JD SDK through a lazily created singleton that remembers the app id and extra
 * value from the last call, so a repeat call with the same pair does nothing. The extra value is
 * also the OAID returned by the private controller handed to the SDK. The SDK is given the
 * application context taken from the config.
 */
package com.galtedor.adsdk.ext.init;

import android.content.Context;

import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.comm.LogUtil;

public class AdRecorder {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdRecorder instance;
    /**
     * These hold the pair from the most recent initialisation attempt and are compared on each
     * initJdSdk call.
     */
    private String appId = "";
    private String appKey = "";

    private AdRecorder() {
    }

    /**
     * Gives the SDK an empty IMEI, permission to use phone state and the supplied OAID.
     */
    private JADPrivateController createPrivateController(final String oaid) {
        return new JADPrivateController() {
            @Override
            public String getImei() {
                return "";
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public String getOaid() {
                return oaid;
            }
        };
    }

    public static AdRecorder getInstance() {
        if (instance == null) {
            instance = new AdRecorder();
        }
        return instance;
    }

    public void initJdSdk(AdConfig adConfig) {
        // Skip re-initialisation when the same ids were already used
        if (appId.equals(adConfig.getAppId()) && appKey.equals(adConfig.getExtra())) {
            return;
        }
        LogUtil.i("adkit_JdApp", "kbg_debug jd_app init");
        // The ids are stored before init runs, so a later call with the same pair is skipped even
        // if this init throws.
        appId = adConfig.getAppId();
        appKey = adConfig.getExtra();
        Context ctx = adConfig.getContext().getApplicationContext();
        try {
            JADYunSdk.init(ctx, new JADYunSdkConfig.Builder()
                    .setAppId(adConfig.getAppId())
                    .setPrivateController(createPrivateController(adConfig.getExtra()))
                    .setEnableLog(false).build());
        } catch (Throwable t) {
        }
    }
}
