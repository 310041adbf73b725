package com.dorbetor.store;

import android.content.Context;

import com.ubixnow.core.common.BaseDevConfig;
import com.ubixnow.core.utils.error.ErrorInfo;

/**
 * Base of an ad type's entry: it creates the request for the developer's slot, keeps it as the
 * current request and starts its load. The sources come from the strategy server; with no server
 * set no source can fill, so every load ends in the type's fail path.
 */
public abstract class BaseNativeAdapter {
    protected final Context context;
    protected final BaseDevConfig devConfig;
    /** The current request, set by {@link #createRequestInfo(String)}. */
    public AdRequestInfo2 requestInfo;
    /** The stage the current request reached, for the reports. */
    protected String stage = "";

    public BaseNativeAdapter(Context context, BaseDevConfig config) {
        this.context = context;
        this.devConfig = config;
    }

    /** The type's part that ends its requests. */
    public abstract AdAdapterProvider getPresenter();

    /** Creates the request of the given ad type for the developer's slot and makes it current. */
    public AdRequestInfo2 createRequestInfo(String adType) {
        AdRequestInfo2 info = new AdRequestInfo2();
        info.adInfo.adType = adType;
        if (devConfig != null) {
            info.adInfo.slot = new AdConfig(new AdSource(), devConfig, "", 0, System.currentTimeMillis(), 0);
            // slot_id is reported only when a developer config exists; ad_type always is.
            info.reportInfo.put("slot_id", String.valueOf(info.adInfo.slot.slotId));
        }
        info.reportInfo.put("ad_type", adType);
        // Replaces any earlier request; markStage and loadAd act only on this one.
        requestInfo = info;
        return info;
    }

    public void markStage(String stage) {
        this.stage = stage;
        // Before any request exists the stage is kept only in the field.
        if (requestInfo != null) {
            requestInfo.reportInfo.put("stage", stage);
        }
    }

    /** Starts the load of the current request. */
    public void loadAd() {
        ErrorInfo error;
        if (!AdGlobalFlags.initSuccess) {
            error = new ErrorInfo(AdConstants.CODE_200301, AdConstants.SDK_NOT_INIT_MSG);
        } else {
            // no strategy server is set, so the request gets no source and no fill
            error = new ErrorInfo(AdConstants.CODE_300400, AdConstants.AD_NO_FILL_MSG);
        }
        // Both branches fail the current request through the presenter; createRequestInfo must be
        // called first.
        getPresenter().fail(requestInfo, error, true);
    }

    /** Drops the current request. */
    public void release() {
        requestInfo = null;
    }
}
