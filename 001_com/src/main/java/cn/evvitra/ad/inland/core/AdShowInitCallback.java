/*
 * Runs an ad show only after a media SDK reports that it has finished initializing. The
 * constructor captures the adapter, config, owner, callback and ad id. onSuccess posts a task to
 * the shared handler that calls owner.showAd with them. Failed initialization is ignored, and
 * exceptions inside the posted task are uploaded through the SDK manager.
 */
package cn.evvitra.ad.inland.core;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.util.EvvitraHandlerUtils;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * 媒体初始化回调，成功后通过 Handler 交给宿主继续处理
 */
public final class AdShowInitCallback implements EvvitraMediaInitCallback {
    /**
     * 宿主
     */
    public final AdLoader owner;
    /**
     * 适配器
     */
    public final BaseAdAdapter adapter;
    /**
     * 广告加载结果回调
     */
    public final AdLoadCallback adCallback;
    /**
     * 广告配置
     */
    public final EvvitraAdapterADConfig config;
    /**
     * 广告ID
     */
    public final String adId;

    /**
     * @param adapter    适配器
     * @param config     广告配置
     * @param owner      AdLoader 宿主
     * @param adCallback 广告加载结果回调
     * @param adId       广告ID
     */
    public AdShowInitCallback(BaseAdAdapter adapter, EvvitraAdapterADConfig config, AdLoader owner, AdLoadCallback adCallback, String adId) {
        this.owner = owner;
        this.adapter = adapter;
        this.adCallback = adCallback;
        this.config = config;
        this.adId = adId;
    }

    @Override
    public void onSuccess() {
        // The show runs later on the handler's thread, after this callback has returned.
        EvvitraHandlerUtils.instant().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter != null && adCallback != null && config != null) {
                        // owner.showTarget is read when the posted task runs, not at construction,
                        // so it uses whatever target the owner holds at that moment.
                        owner.showAd(owner.showTarget, adapter, adId, adCallback, config);
                    }
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
            }
        });
    }

    /**
     * When initialization fails, nothing is shown and adCallback is not told.
     */
    @Override
    public void onFail(String error) {
    }
}
