package com.galtedor.adsdk.ext.feed;

import java.util.List;

/**
 * Results of a feed loader: the ads that passed the price checks, or the SDK's numeric error code.
 */
public interface AdLoadListener {
    void onADLoaded(List<NativeAdAdapter> ads);

    void onADError(int errorCode);
}
