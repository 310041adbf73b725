package com.ap.android.trunk.sdk.ad.interstitial;

import android.app.Activity;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.base.AdLoadConfig;
import com.ap.android.trunk.sdk.ad.base.AdManager;
import com.ap.android.trunk.sdk.ad.base.interstitial.AdInterstitial;
import com.ap.android.trunk.sdk.ad.base.interstitial.InterstitialListener;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.report.ReportSender;
import com.ap.android.trunk.sdk.core.utils.ActivityHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapUtils;

/**
 * Interstitial ad of one slot: loads through the placements' platform ads and forwards their
 * events to the app's listener. Present success is told on exposure.
 */
@Keep
public class APAdInterstitial extends APBaseAD {
    private static final String TAG = "APAdInterstitial";

    private final APAdInterstitialListener listener;
    private boolean mute;

    public APAdInterstitial(String slotId, APAdInterstitialListener listener) {
        super(slotId, APAdType.INTERSTITIAL);
        this.listener = listener;
    }

    /**
     * Failures reach the app only through the listener.
     */
    @Keep
    public void load() {
        try {
            startLoad();
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    public boolean isReady() {
        try {
            return isLoaded() && ((AdInterstitial) placementManager.getCurrentPlacement().adObject).isReady();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Applied to the loaded ad when it is shown.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void presentWithActivity(Activity activity) {
        try {
            if (isPresentBlocked()) {
                return;
            }
            if (!isLoaded()) {
                if (listener != null) {
                    listener.onApAdInterstitialPresentFail(this, new APAdError(51006, ErrorCodes.getErrorMsg(51006)));
                }
                ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_NOT_LOADED, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
                return;
            }
            AdInterstitial ad = (AdInterstitial) placementManager.getCurrentPlacement().adObject;
            ad.setMute(mute);
            if (activity != null) {
                ad.setActivity(activity);
            }
            ad.showAd();
        } catch (Throwable e) {
            CoreUtils.handleExceptions(e);
        }
    }

    @Override
    public final void onAdLoaded() {
        adState = AdState.LOADED;
        if (listener != null) {
            listener.onApAdInterstitialLoadSuccess(this);
        }
    }

    @Override
    public final void onAdLoadFailed(int code) {
        adState = AdState.FAILED;
        if (listener != null) {
            listener.onApAdInterstitialLoadFail(this, new APAdError(code, ErrorCodes.getErrorMsg(code)));
        }
    }

    @Override
    public final void onAdReleased() {
        try {
            if (placementManager != null && placementManager.getCurrentPlacement() != null) {
                ((AdInterstitial) placementManager.getCurrentPlacement().adObject).destroy();
            }
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    @Override
    public final void loadAd(final APAdPlacement adPlacement) {
        final AdInterstitial ad = AdManager.getInstance().getAdInterstitial(adPlacement.info.toKey(), adPlacement.info.type);
        adPlacement.adObject = ad;
        AdLoadConfig config = new AdLoadConfig.Builder()
                .setActivity(ActivityHandler.getActivity())
                .setPortrait(CoreUtils.isActivityPortrait(APCore.getContext()))
                .config;
        ad.constructObject(APCore.getContext(), adPlacement, config, new InterstitialListener() {
            @Override
            public void onConstructObjectCompleted(APAdPlacement placement) {
                ad.loadAd();
            }

            @Override
            public void onAdRequestFailed(APAdPlacement placement, String errorMsg) {
                LogUtils.e(TAG, String.format("platform name : %s , ad request failed.", placement.info.toKey()));
            }

            @Override
            public void onAdLoadError(APAdPlacement placement, String errorMsg) {
                LogUtils.i(TAG, String.format("platform name : %s , ad load failed : %s", placement.info.toKey(), errorMsg));
            }

            @Override
            public void onAdFilled(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad filled.", placement.info.toKey()));
            }

            @Override
            public void onAdLoaded(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad loaded.", placement.info.toKey()));
            }

            @Override
            public void onAdExposure(APAdPlacement placement) {
                adState = AdState.SHOWED;
                if (listener != null) {
                    listener.onApAdInterstitialPresentSuccess(APAdInterstitial.this);
                }
            }

            @Override
            public void onAdClicked(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdInterstitialClick(APAdInterstitial.this);
                }
            }

            @Override
            public void onLandingPageOpened(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdInterstitialDidPresentLanding(APAdInterstitial.this);
                }
            }

            @Override
            public void onLandingPageClosed(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdInterstitialDidDismissLanding(APAdInterstitial.this);
                }
            }

            @Override
            public void onApplicationWillEnterBackground(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial.this);
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAPAdInterstitialDismiss(APAdInterstitial.this);
                }
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoSkip() {
            }
        });
    }
}
