package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Told how a native ad loads and is used. A load that finds no ad ends in onApAdNativeDidLoadFail.
 */
public interface APAdNativeListener {
    void onApAdNativeDidLoadSuccess(APAdNative apAdNative);

    /**
     * Called with the code and its message from ErrorCodes. After it, getters return null unless
     * the ad was exposed before.
     */
    void onApAdNativeDidLoadFail(APAdNative apAdNative, APAdError error);

    /**
     * Called on the ad's exposure. From then on the ad's getters keep answering, even when it is
     * no longer loaded.
     */
    void onAPAdNativePresentSuccess(APAdNative apAdNative);

    void onApAdNativeDidClick(APAdNative apAdNative);

    void onApAdNativeDidPresentLanding(APAdNative apAdNative);

    void onApAdNativeDidDismissLanding(APAdNative apAdNative);

    void onApAdNativeApplicationWillEnterBackground(APAdNative apAdNative);
}
