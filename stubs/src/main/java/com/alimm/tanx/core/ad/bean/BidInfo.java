// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the bid of a loaded ad.
package com.alimm.tanx.core.ad.bean;

import java.util.List;

public interface BidInfo {
    long getBidPrice();

    CreativeItem getCreativeItem();

    /** The interaction tracking urls of the ad. */
    List<String> getEventTrack();
}
