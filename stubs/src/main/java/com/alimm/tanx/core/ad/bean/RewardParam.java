// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): what a rewarded ad may use.
package com.alimm.tanx.core.ad.bean;

public class RewardParam {
    public final boolean enableShake;
    public final boolean enableClickGuide;
    public final boolean enableWebCache;

    public RewardParam(boolean enableShake, boolean enableClickGuide, boolean enableWebCache) {
        this.enableShake = enableShake;
        this.enableClickGuide = enableClickGuide;
        this.enableWebCache = enableWebCache;
    }
}
