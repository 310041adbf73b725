package com.galtedor.adsdk.ext.model;

/**
 * Which ad a callback is about: the network (platform: 1 GDT, 2 Kuaishou, 3 JD, 4 Tanx, 5 CSJ,
 * 6 Baidu), the kind of ad (adType: 1 splash, 2 feed, 3 interstitial or reward video), the request,
 * and the slot's ids.
 */
public class AdInfo {
    public int platform;
    public int adType;
    public String requestId;
    public String adId;
    public String appId;
    public String posId;
}
