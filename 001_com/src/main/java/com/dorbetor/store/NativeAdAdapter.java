package com.dorbetor.store;

import android.content.Context;

import com.ubixnow.adtype.nativead.api.UMNNativeParams;
import com.ubixnow.adtype.nativead.custom.UMNCustomNativeAdapter;
import com.ubixnow.core.bean.UMNEcpmInfo;
import com.ubixnow.core.common.BaseDevConfig;
import com.ubixnow.core.utils.error.ErrorInfo;

public class NativeAdAdapter extends BaseNativeAdapter {

    private NativeAdAdapterFactory adapterHolder;

    public NativeAdAdapter(Context context, BaseDevConfig config) {
        super(context, config);
    }

    @Override
    public AdAdapterProvider createAdapter() {
        // The factory is created once, on first call, and reused for later requests.
        if (adapterHolder == null) {
            adapterHolder = new NativeAdAdapterFactory(mContext);
        }
        return adapterHolder;
    }

    @Override
    public void release() {
        super.release();
    }

    public boolean isAdapterValid() {
        // The cast assumes the request's adapter is a UMNCustomNativeAdapter; any other type
        // throws ClassCastException.
        if (currentRequest != null && currentRequest.adData != null && ((UMNCustomNativeAdapter) currentRequest.adData.getAbsBaseAdapter()).isValid()) {
            return true;        }
        return false;    }


    public AdRequestInfo2 prepareAd(UMNEcpmInfo umnEcpmInfo) {
        AdRequestInfo2 requestInfo = createRequest("3");
        requestInfo.ecpmInfo = umnEcpmInfo;
        setStage("2");
        // Ad style is copied only when the config carries native params; otherwise the slot keeps
        // its default.
        if (devConfig instanceof UMNNativeParams) {
            currentRequest.slotInfo.adStyle =
                    ((UMNNativeParams) devConfig).adStyle;
        }
        return requestInfo;
    }

    public AdData onLoadError(ErrorInfo errorInfo) {
        if (adapterHolder != null) {
            // Returns null when no factory was created yet, meaning createAdapter never ran.
            return adapterHolder.handleError(currentRequest, errorInfo, true);        }
        return null;    }

    public void startAd(AdCore ad, UMNNativeParams umnNativeParams) {
        currentRequest.slotInfo.adStyle = umnNativeParams.adStyle;
        currentRequest.adCore = ad;

        // the countdown value is stored per slot id
        ad.startCountDown(CountdownTimeProvider.getTimer(currentRequest.slotInfo.adConfig.slotId + UrlConfig.SpKey.countDownKey, 0));
        // The prepared hook runs before the base load starts, so subclasses see the request fully
        // set.
        onAdPrepared();
        super.loadAd();
    }

    public void onAdPrepared() {

    }
}
