package com.ap.android.trunk.sdk.ad.base.video;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.base.AdListener;

/**
 * Reward-video events on top of the common ones: playback start and completion.
 */
@Keep
public interface VideoAdListener extends AdListener {
    void onVideoStart(APAdPlacement adPlacement);

    void onVideoComplete(APAdPlacement adPlacement);
}
