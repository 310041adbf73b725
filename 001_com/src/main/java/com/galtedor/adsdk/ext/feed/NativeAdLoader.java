/*
 * Loader contract: loadAd2 starts a load that reports to the given listener, and destroy releases
 * it.
 */
package com.galtedor.adsdk.ext.feed;

import com.galtedor.adsdk.ext.base.AdConfig;

public interface NativeAdLoader {

    void destroy();

    void loadAd2(AdConfig adConfig,AdLoadListener mListener);
}
