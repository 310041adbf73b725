package com.ap.android.trunk.sdk.ad.base.banner;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.base.AdListener;

/**
 * A banner reports only the common events.
 */
@Keep
public interface BannerListener extends AdListener {
}
