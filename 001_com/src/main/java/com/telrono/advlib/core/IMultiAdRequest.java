package com.telrono.advlib.core;

/**
 * Requests ads: the bidding token of a request, and the request itself.
 */
public interface IMultiAdRequest {
    /**
     * The token for a request of this slot; invokeADV then makes the request.
     */
    String getBiddingToken(AdRequestParam adParams);

    void invokeADV(AdRequestParam adRequestParam);
}
