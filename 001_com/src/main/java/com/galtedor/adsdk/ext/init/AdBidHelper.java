/*
 * Configures the GDT SDK's global settings, then initialises and starts it with the configured app
 * id. The personalised state is always set from the config's display type. The install-status,
 * privacy-info and conversion options are set only when MhExtSdk reports ext-SDK init permissions.
 * Each setter sits in its own try, so one that throws stops neither the others nor the start.
 */
package com.galtedor.adsdk.ext.init;

import android.content.Context;

import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.comm.LogUtil;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;

public class AdBidHelper {

    /**
     * Sets privacy options, then initialises and starts the SDK with the network app id.
     */
    public static void initGdtSdk(Context ctx, AdConfig adConfig) {
        try {
            GlobalSetting.setPersonalizedState(adConfig.getDisplayType());
        } catch (Throwable t) {
        }
        if (MhExtSdk.isExtSdkInitPermissions()) {
            LogUtil.d("adkit_MhGDTAdSdk", "gdt setting cfg");
            try {
                GlobalSetting.setEnableCollectAppInstallStatus(false);
            } catch (Throwable t) {
            }
            try {
                // Of the privacy keys, only android_id is set to true; cell_id, device_id, netop,
                // ssid and bssid are all set to false.
                HashMap<String, Boolean> privacyInfo = new HashMap<>();
                privacyInfo.put("android_id", true);
                privacyInfo.put("cell_id", false);
                privacyInfo.put("device_id", false);
                privacyInfo.put("netop", false);
                privacyInfo.put("ssid", false);
                privacyInfo.put("bssid", false);
                GlobalSetting.setAgreeReadPrivacyInfo(privacyInfo);
            } catch (Throwable t) {
            }
            try {
                HashMap<String, Boolean> convInfo = new HashMap<>();
                convInfo.put("hieib", false);
                GlobalSetting.setConvOptimizeInfo(convInfo);
            } catch (Throwable t) {
            }
        } else {
            LogUtil.d("adkit_MhGDTAdSdk", "gdt not setting cfg");
        }
        try {
            Context appContext = ctx.getApplicationContext();
            // initWithoutStart registers the app id before start is called, and both use the
            // application context rather than the caller's possibly short-lived context.
            GDTAdSdk.initWithoutStart(appContext, adConfig.getAppId());
            // Start success and failure are both ignored, so the caller gets no signal either way.
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailed(Exception e) {
                }
            });
        } catch (Throwable t) {
        }
    }
}
