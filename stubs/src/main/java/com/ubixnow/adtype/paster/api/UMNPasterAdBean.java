// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): a loaded paster ad as handed to the developer. The request
// and the ad group are the SDK's internal objects, kept as they are given.
package com.ubixnow.adtype.paster.api;

import com.ubixnow.adtype.paster.custom.UMNCustomPasterAd;

import java.util.HashMap;
import java.util.Map;

public class UMNPasterAdBean {
    public final Object requestInfo;
    public final Object adGroup;
    public final UMNCustomPasterAd ad;
    public final int price;
    public final Map<String, Object> extraMap = new HashMap<>();

    public UMNPasterAdBean(Object requestInfo, Object adGroup, UMNCustomPasterAd ad, int price) {
        this.requestInfo = requestInfo;
        this.adGroup = adGroup;
        this.ad = ad;
        this.price = price;
    }
}
