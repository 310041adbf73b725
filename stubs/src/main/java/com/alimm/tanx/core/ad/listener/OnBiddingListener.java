// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): told which ads won after a bidding result.
package com.alimm.tanx.core.ad.listener;

import java.util.List;

public interface OnBiddingListener<T> {
    void onResult(List<T> ads);
}
