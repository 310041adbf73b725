/*
 * Adapts a paster ad onto the shared native adapter base. prepareEcpm creates a request carrying
 * the bid info and, for paster configs, the ad style. showAd attaches the response, starts its
 * countdown and loads it, and handleError reports failures through the presenter. handleError
 * returns null until getPresenter has created the presenter, and showAd expects requestInfo to
 * already hold adInfo and its slot.
 */
package com.dorbetor.store;

import android.content.Context;

import com.ubixnow.adtype.paster.api.UMNPasterParams;
import com.ubixnow.core.bean.UMNEcpmInfo;
import com.ubixnow.core.common.BaseDevConfig;
import com.ubixnow.core.utils.error.ErrorInfo;

public class PasterAd extends BaseNativeAdapter {

    private AdAdapterProvider presenter;

    public PasterAd(Context context, BaseDevConfig config) {
        super(context, config);
    }

    @Override
    public AdAdapterProvider getPresenter() {
        // The presenter is created on the first call and the same instance is reused afterwards,
        // including by handleError.
        if (presenter == null) {
            presenter = new AdAdapterProvider(context);
        }

        return presenter;
    }

    @Override
    public void release() {
        super.release();
    }

    public AdRequestInfo2 prepareEcpm(UMNEcpmInfo ecpmInfo) {
        AdRequestInfo2 requestInfo = createRequestInfo("8");
        requestInfo.ecpmInfo = ecpmInfo;
        markStage("7");
        // Other config types leave adStyle as it was.
        if (devConfig instanceof UMNPasterParams) {
            // the style goes on the adapter's current request, which is the one just created
            this.requestInfo.adInfo.adStyle = ((UMNPasterParams) devConfig).adStyle;
        }
        return requestInfo;
    }

    public AdData handleError(ErrorInfo errorInfo) {
        if (presenter != null) {
            return presenter.fail(requestInfo, errorInfo, true);
        }
        return null;
    }

    /**
     * The adStyle from params overwrites any style prepareEcpm set earlier.
     */
    public void showAd(AdCore responseInfo, UMNPasterParams params) {
        requestInfo.adInfo.adStyle = params.adStyle;
        requestInfo.adCore = responseInfo;
        // The timer is looked up by the slot id combined with the paster show-delay setting, so
        // the countdown is tied to this slot.
        responseInfo.startCountDown(CountdownTimeProvider.getTimer(requestInfo.adInfo.slot.slotId + UrlConfig.PasterConfig.showDelay, 0));
        // Called before loadAd, so subclasses that override it see the show before the base
        // class loads it.
        onAdShown();
        super.loadAd();


    }

    /**
     * Empty by default; subclasses override it to react when showAd runs.
     */
    public void onAdShown() {

    }
}
