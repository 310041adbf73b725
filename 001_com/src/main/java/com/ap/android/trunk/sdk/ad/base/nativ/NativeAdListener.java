package com.ap.android.trunk.sdk.ad.base.nativ;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.base.AdListener;

/**
 * Native events on top of the common ones: the states of a native video.
 */
@Keep
public interface NativeAdListener extends AdListener {
    void onVideoStart(APAdPlacement adPlacement);

    void onVideoComplete(APAdPlacement adPlacement);

    void onVideoPause(APAdPlacement adPlacement);

    void onVideoResume(APAdPlacement adPlacement);

    void onVideoShowFailed(APAdPlacement adPlacement, String errorMsg);
}
