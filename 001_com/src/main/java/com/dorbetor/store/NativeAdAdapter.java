/*
 * Native ad adapter built on BaseNativeAdapter. prepareAd builds a request carrying the eCPM info
 * and the native ad style, startAd attaches an AdCore, starts its countdown and loads, and load
 * errors go to a lazily created AdAdapterProvider.
 */
package com.dorbetor.store;

import android.content.Context;

import com.ubixnow.adtype.nativead.api.UMNNativeParams;
import com.ubixnow.adtype.nativead.custom.UMNCustomNativeAdapter;
import com.ubixnow.core.bean.UMNEcpmInfo;
import com.ubixnow.core.common.BaseDevConfig;
import com.ubixnow.core.utils.error.ErrorInfo;

public class NativeAdAdapter extends BaseNativeAdapter {

    private AdAdapterProvider adapterHolder;

    public NativeAdAdapter(Context context, BaseDevConfig config) {
        super(context, config);
    }

    @Override
    public AdAdapterProvider getPresenter() {
        // The provider is created on the first call and then reused; until then, onLoadError
        // returns null.
        if (adapterHolder == null) {
            adapterHolder = new AdAdapterProvider(context);
        }
        return adapterHolder;
    }

    @Override
    public void release() {
        super.release();
    }

    public boolean isAdapterValid() {
        // This also requires the adapter behind adData to be a UMNCustomNativeAdapter, because it
        // is cast before isValid is checked.
        if (requestInfo != null && requestInfo.adData != null && ((UMNCustomNativeAdapter) requestInfo.adData.getAbsBaseAdapter()).isValid()) {
            return true;        }
        return false;    }


    public AdRequestInfo2 prepareAd(UMNEcpmInfo umnEcpmInfo) {
        // The request is local and returned to the caller; the requestInfo field that startAd
        // reads is not assigned here.
        AdRequestInfo2 requestInfo = createRequestInfo("3");
        requestInfo.ecpmInfo = umnEcpmInfo;
        markStage("2");
        if (devConfig instanceof UMNNativeParams) {
            requestInfo.adInfo.adStyle =
                    ((UMNNativeParams) devConfig).adStyle;
        }
        return requestInfo;
    }

    public AdData onLoadError(ErrorInfo errorInfo) {
        if (adapterHolder != null) {
            return adapterHolder.fail(requestInfo, errorInfo, true);        }
        return null;    }

    public void startAd(AdCore ad, UMNNativeParams umnNativeParams) {
        requestInfo.adInfo.adStyle = umnNativeParams.adStyle;
        requestInfo.adCore = ad;

        // the countdown value is stored per slot id
        ad.startCountDown(CountdownTimeProvider.getTimer(requestInfo.adInfo.slot.slotId + UrlConfig.SpKey.countDownKey, 0));
        onAdPrepared();
        super.loadAd();
    }

    /**
     * Empty hook that startAd runs just before super.loadAd.
     */
    public void onAdPrepared() {

    }
}
