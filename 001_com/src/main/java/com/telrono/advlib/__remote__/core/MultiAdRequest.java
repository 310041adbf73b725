/*
 * A stateless request that passes the caller's parameters straight to the static AdRequestNetwork
 * methods, both for fetching a bidding token and for invoking an ad.
 */
package com.telrono.advlib.__remote__.core;

import com.telrono.advlib.core.AdRequestParam;
import com.telrono.advlib.core.IMultiAdRequest;
import com.telrono.advlib.trdparty.unionset.network.AdRequestNetwork;

public class MultiAdRequest implements IMultiAdRequest {

    public MultiAdRequest() {
    }

    @Override
    public String getBiddingToken(AdRequestParam adParams) {
        return AdRequestNetwork.getToken(adParams);
    }

    @Override
    public void invokeADV(AdRequestParam adRequestParam) {
        AdRequestNetwork.invoke(adRequestParam);
    }
}
