// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): receives the answer of a client-side bid.
package com.anythink.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd ad);
}
