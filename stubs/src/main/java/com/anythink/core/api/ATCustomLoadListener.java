// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): receives the result of an adapter load.
package com.anythink.core.api;

public interface ATCustomLoadListener {
    void onAdCacheLoaded(BaseAd... ads);

    void onAdLoadError(String errorCode, String errorMsg);
}
