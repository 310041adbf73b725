// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the bidding result told to the SDK.
package com.alimm.tanx.core.ad.bean;

public class TanxBiddingInfo {
    private boolean bidResult;
    private long winPrice;

    public void setBidResult(boolean bidResult) {
        this.bidResult = bidResult;
    }

    public void setWinPrice(long winPrice) {
        this.winPrice = winPrice;
    }
}
