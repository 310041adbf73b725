package com.telrono.advlib.__remote__.ui.banner.support.core.util;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

import java.util.List;

/**
 * Finds the ad a view of a multi-ad style shows.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** The ad at position among the ads that came with this one; null when there is none there. */
    public static AdsObject find(AdsObject adsObject, int position) {
        if (adsObject == null) {
            return null;
        }
        List<AdsObject> ads = adsObject.getAds();
        // A position out of range gives null rather than an IndexOutOfBoundsException.
        if (ads == null || position < 0 || position >= ads.size()) {
            return null;
        }
        return ads.get(position);
    }
}
