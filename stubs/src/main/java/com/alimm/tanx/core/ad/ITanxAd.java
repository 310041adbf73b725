// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): a loaded ad. None is ever loaded here.
package com.alimm.tanx.core.ad;

import com.alimm.tanx.core.ad.bean.BidInfo;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.request.TanxAdSlot;

public interface ITanxAd {
    BidInfo getBidInfo();

    TanxAdSlot getAdSlot();

    TanxBiddingInfo getBiddingInfo();

    void setBiddingResult(TanxBiddingInfo info);
}
