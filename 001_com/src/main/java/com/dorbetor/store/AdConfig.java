/*
 * Bundles one ad source with its dev config and load settings for a single request; the
 * constructor fills the slot id, source time and extra config from its arguments, and the
 * remaining public fields are left for callers to set.
 */
package com.dorbetor.store;

import com.ubixnow.core.common.BaseDevConfig;

public class AdConfig {

    public AdSource source;
    // 广告源配置
    public BaseDevConfig devConfig;
    public int level;
    public String scene;
    public int type;
    public String adId;
    public String slotId;
    // 取自广告源的 loadTime
    public long sourceTime;
    public long loadTime;
    public long expireTime;
    public String appId = "";
    public String placementId = "";
    public int adType;
    public String requestId;
    public int sort;
    public AdRequestInfo extInfo;
    public AdExtraConfig extraConfig = new AdExtraConfig();
    /** The session of the request this source is loaded for. */
    public AdRequestInfo2.Session session;

    /**
     * Both source and devConfig must be non-null, since their fields are read directly.
     */
    public AdConfig(AdSource source, BaseDevConfig devConfig, String scene, int type, long loadTime, int level) {
        this.source = source;
        this.slotId = devConfig.slotId;
        this.sourceTime = source.loadTime;
        this.level = level;
        this.devConfig = devConfig;
        this.scene = scene;
        this.type = type;
        this.loadTime = loadTime;
        this.extraConfig = AdExtraConfig.create(source.extInfo);
        AdLog.d("------BaseAdConfig", "---mubixExt  " + this.source.extInfo);
    }
}
