package com.ap.android.trunk.sdk.ad.banner;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.base.AdLoadConfig;
import com.ap.android.trunk.sdk.ad.base.AdManager;
import com.ap.android.trunk.sdk.ad.base.banner.AdBanner;
import com.ap.android.trunk.sdk.ad.base.banner.BannerHelper;
import com.ap.android.trunk.sdk.ad.base.banner.BannerListener;
import com.ap.android.trunk.sdk.ad.listener.APAdBannerViewListener;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.ActivityHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * A banner slot as a view the app adds to its layout. {@link #load()} loads the slot; the first
 * placement that loads puts its banner into this view. With a refresh time set, the banner loads
 * again that many seconds after each load, until {@link #destroy()}.
 */
@Keep
public class APAdBannerView extends FrameLayout {
    private static final String TAG = "APAdBannerView";

    private final APAdBannerSize bannerSize;
    private final APAdBannerViewListener listener;
    private final BannerLoader loader;
    /**
     * Zero until setImageAcceptedSize is called; only loads started after that call see the new
     * size.
     */
    private int acceptedImageWidth;
    private int acceptedImageHeight;
    private int refreshSeconds;
    /**
     * Once true it never goes back: load does nothing and no refresh is scheduled.
     */
    private boolean destroyed;

    /**
     * One shared instance, so removeCallbacks can cancel the pending refresh.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public APAdBannerView(String slotId, APAdBannerSize bannerSize, APAdBannerViewListener listener) {
        // The view is built on APCore's context, not on one the caller passes.
        super(APCore.getContext());
        this.bannerSize = bannerSize;
        this.listener = listener;
        this.loader = new BannerLoader(slotId);
    }

    public void setImageAcceptedSize(int width, int height) {
        acceptedImageWidth = width;
        acceptedImageHeight = height;
    }

    /**
     * @param seconds time between loads; 0 or less loads once
     */
    public void setRefreshTimer(int seconds) {
        // Read only when a load finishes, so a refresh already pending keeps its old delay.
        refreshSeconds = seconds;
    }

    public void load() {
        if (destroyed) {
            return;
        }
        try {
            // Exceptions go to CoreUtils.handleExceptions instead of reaching the caller.
            loader.load();
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    public void destroy() {
        // Set first, so a callback fired while the loader is destroyed cannot schedule another
        // refresh.
        destroyed = true;
        removeCallbacks(refreshTask);
        loader.destroy();
        removeAllViews();
    }

    private void scheduleRefresh() {
        // Clears any pending refresh first, so at most one is queued even when load is also called
        // by hand.
        removeCallbacks(refreshTask);
        // A refresh follows both a success and a failure.
        if (!destroyed && refreshSeconds > 0) {
            // The long literal keeps the product from overflowing int; 30 seconds gives 30000 ms.
            postDelayed(refreshTask, refreshSeconds * 1000L);
        }
    }

    private final class BannerLoader extends APBaseAD {
        BannerLoader(String slotId) {
            super(slotId, APAdType.BANNER);
        }

        void load() {
            // A refresh replaces the finished load.
            if (adState != AdState.LOADING) {
                adState = AdState.NONE;
            }
            startLoad();
        }

        @Override
        protected void onAdLoaded() {
            adState = AdState.LOADED;
            // The cast holds because loadAd stores an AdBanner as the placement's adObject.
            AdBanner banner = (AdBanner) placementManager.getCurrentPlacement().adObject;
            View view = banner.getView();
            // A banner without a view still reports success, and the previous banner stays in
            // place.
            if (view != null) {
                removeAllViews();
                // Full width; the banner's own content sets the height.
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                banner.showAd();
            }
            if (listener != null) {
                listener.onAPAdBannerViewLoadSuccess(APAdBannerView.this);
            }
            scheduleRefresh();
        }

        @Override
        protected void onAdLoadFailed(int code) {
            adState = AdState.FAILED;
            if (listener != null) {
                listener.onAPAdBannerViewLoadFail(APAdBannerView.this, new APAdError(code, ErrorCodes.getErrorMsg(code)));
            }
            scheduleRefresh();
        }

        @Override
        protected void onAdReleased() {
            try {
                // Release can come before any placement was set, so both are checked.
                if (placementManager != null && placementManager.getCurrentPlacement() != null) {
                    ((AdBanner) placementManager.getCurrentPlacement().adObject).destroy();
                }
            } catch (Exception e) {
                CoreUtils.handleExceptions(e);
            }
        }

        @Override
        protected void loadAd(final APAdPlacement adPlacement) {
            final AdBanner banner = AdManager.getInstance().getAdBanner(adPlacement.info.toKey(), adPlacement.info.type);
            adPlacement.adObject = banner;
            banner.setBannerContainer(APAdBannerView.this);
            // These are 0 while the view has not been laid out yet.
            banner.setBannerContainerWidthAndHeight(getWidth(), getHeight());
            banner.setBannerHelper(new BannerHelper(bannerSize, acceptedImageWidth, acceptedImageHeight));
            AdLoadConfig config = new AdLoadConfig.Builder()
                    .setActivity(ActivityHandler.getActivity())
                    .setWidth(bannerSize.getWidth())
                    .setHeight(bannerSize.getHeight())
                    .config;
            // The banner's load starts only when construction reports completion.
            banner.constructObject(APCore.getContext(), adPlacement, config, new BannerListener() {
                @Override
                public void onConstructObjectCompleted(APAdPlacement placement) {
                    banner.loadAd();
                }

                @Override
                public void onAdRequestFailed(APAdPlacement placement, String errorMsg) {
                    // Only logged here.
                    LogUtils.e(TAG, String.format("platform name : %s , ad request failed.", placement.info.toKey()));
                }

                @Override
                public void onAdLoadError(APAdPlacement placement, String errorMsg) {
                    LogUtils.i(TAG, String.format("platform name : %s , ad load failed : %s", placement.info.toKey(), errorMsg));
                }

                @Override
                public void onAdFilled(APAdPlacement placement) {
                }

                @Override
                public void onAdLoaded(APAdPlacement placement) {
                }

                @Override
                public void onAdExposure(APAdPlacement placement) {
                    // SHOWED is a finished state, so the next load() resets it to NONE.
                    adState = AdState.SHOWED;
                    if (listener != null) {
                        listener.onAPAdBannerViewPresentSuccess(APAdBannerView.this);
                    }
                }

                @Override
                public void onAdClicked(APAdPlacement placement) {
                    if (listener != null) {
                        listener.onAPAdBannerViewClick(APAdBannerView.this);
                    }
                }

                @Override
                public void onLandingPageOpened(APAdPlacement placement) {
                }

                @Override
                public void onLandingPageClosed(APAdPlacement placement) {
                }

                @Override
                public void onApplicationWillEnterBackground(APAdPlacement placement) {
                }

                @Override
                public void onAdClose() {
                }
            });
        }
    }
}
