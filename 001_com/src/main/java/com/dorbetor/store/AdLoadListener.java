package com.dorbetor.store;

import com.ubixnow.core.utils.error.ErrorInfo;

/**
 * What one source's loader reports while it loads an ad.
 */
public interface AdLoadListener {
    /** The platform answered with an ad. */
    void onAdDataLoaded(AdData adData);

    /** The ad was loaded and its material checked; {@link AdData#checkMaterialStatus} tells the result. */
    void onAdCacheSuccess(AdData adData);

    /**
     * The ad came but could not be rendered; the error tells why.
     */
    void onAdRenderFail(ErrorInfo errorInfo);

    void onNoAdError(ErrorInfo errorInfo);

    void onTimeout();
}
