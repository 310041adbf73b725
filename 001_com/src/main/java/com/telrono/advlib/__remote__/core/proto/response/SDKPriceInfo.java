package com.telrono.advlib.__remote__.core.proto.response;

import java.io.Serializable;

/**
 * The price of an ad as the SDK bids it.
 */
public class SDKPriceInfo implements Serializable {
    /**
     * A fixed serial id keeps stored prices readable.
     */
    private static final long serialVersionUID = 1L;

    /** The DSP's price (CPM). */
    public int dspCpm;
}
