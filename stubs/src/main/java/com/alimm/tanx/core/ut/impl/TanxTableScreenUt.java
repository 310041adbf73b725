// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): table-screen usage tracking. Nothing is sent.
package com.alimm.tanx.core.ut.impl;

import com.alimm.tanx.core.ad.ITanxAd;

public class TanxTableScreenUt {
    public static void utRewardExposureTime(ITanxAd ad, long exposureTimeMs) {
    }
}
