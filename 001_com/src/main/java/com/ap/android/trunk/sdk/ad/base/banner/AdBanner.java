/*
 * Base for banner ads: it holds the container, the container's size and a BannerHelper, all set by
 * the caller. getView stamps the render start time around the subclass's getAdView. A
 * ShowStateView ties the background tracker's registration to the banner's visibility in its
 * container.
 */
package com.ap.android.trunk.sdk.ad.base.banner;

import androidx.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.base.Ad;
import com.ap.android.trunk.sdk.ad.utils.ShowStateView;

import java.lang.reflect.InvocationTargetException;

/**
 * @描述: 横幅广告
 */
@Keep
public abstract class AdBanner extends Ad<BannerListener> {
    private ViewGroup bannerContainer;
    private BannerHelper bannerHelper;
    /**
     * Both width and height stay 0 until setBannerContainerWidthAndHeight is called.
     */
    private int bannerContainerWidth = 0;
    private int bannerContainerHeight = 0;

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public int getBannerContainerHeight() {
        return bannerContainerHeight;
    }

    public int getBannerContainerWidth() {
        return bannerContainerWidth;
    }

    public BannerHelper getBannerHelper() {
        return bannerHelper;
    }

    /**
     * Stamps the render start time before the subclass builds its view. Any exception yields null,
     * so callers must check for it.
     */
    public View getView() {
        try {
            mRenderStartTime = System.currentTimeMillis();
            return getAdView();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call adds another ShowStateView with its own listener to the container. The tracker is
     * registered when the banner is shown after being hidden, and unregistered when it is hidden
     * after being shown, so repeated events of one kind never register or unregister twice.
     */
    protected void listeningToAdvertisingOutFocusFocus(ViewGroup bannerContainer, AdError adError) {
        ShowStateView showStateView = new ShowStateView(getContext(), bannerContainer);
        bannerContainer.addView(showStateView);
        showStateView.setViewShowStateChangeListener(new ShowStateView.ShowStateListener() {

            @Override
            public final void onStateChanged() {
            }

            @Override
            public final void onNeedShowChanged(boolean needShow) {
            }

            @Override
            public final void onViewShown(View view) {
                if (isDetachedFromWindow) {
                    registerAppInBackgroundTracker(adError);
                }
                isDetachedFromWindow = false;
            }

            @Override
            public final void onViewHidden() {
                if (!isDetachedFromWindow) {
                    unregisterAppInBackgroundTracker();
                }
                isDetachedFromWindow = true;
            }
        });
        showStateView.setNeedCheckingShow(true);
    }

    @Override
    public void show() throws Exception {

    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    public void setBannerContainerWidthAndHeight(int width, int height) {
        bannerContainerHeight = height;
        bannerContainerWidth = width;
    }

    public void setBannerHelper(BannerHelper bannerHelper) {
        this.bannerHelper = bannerHelper;
    }

    /**
     * Starts true so that the first onViewShown registers the tracker.
     */
    private boolean isDetachedFromWindow = true;


    @Override
    public void onDestroy() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
    }

    protected abstract View getAdView() throws Exception;
}
