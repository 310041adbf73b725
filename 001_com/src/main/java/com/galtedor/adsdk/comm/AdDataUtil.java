package com.galtedor.adsdk.comm;

import com.galtedor.adsdk.base.BaseAdData;

/** Reads settings of an ad that several screens need. */
public final class AdDataUtil {
    private AdDataUtil() {
    }

    /** 1 when the landing page opens as well after the deep link, else 0. */
    public static int getDeepLinkConfig(BaseAdData adData) {
        // A null ad reads as 0; any value other than 1 also gives 0.
        return adData != null && adData.dp_h5_cfg_value == 1 ? 1 : 0;
    }

    /** Whether the user must see the app's details before its download starts. */
    public static boolean needDownloadConfirm(BaseAdData adData) {
        // A null ad or 0 means no confirmation; any other value asks for it.
        return adData != null && adData.download_compliance != 0;
    }
}
