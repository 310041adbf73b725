package com.dorbetor.store;

import com.ubixnow.core.bean.UMNEcpmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One ad request of a slot as it passes through the SDK: what was asked for, the developer's
 * bid info, the strategy, the ad that answered and the values its reports carry.
 */
public class AdRequestInfo2 {
    public AdInfo adInfo = new AdInfo();
    public UMNEcpmInfo ecpmInfo;
    public AdStrategy strategy = new AdStrategy();
    /** The prices of the bids this request received. */
    public final List<Integer> bidPrices = new ArrayList<>();
    /** The ad that answered, once one did. */
    public AdData adData;
    /** The ad object shown for this request. */
    public AdCore adCore;
    /** The values every report of this request carries (request id, slot id, ...). */
    public HashMap<String, String> reportInfo = new HashMap<>();

    /** What the request asks for: the ad type ("3" native, "8" paster, ...), its style and slot. */
    public static class AdInfo {
        public String adType = "";
        public int adStyle;
        public AdConfig slot;
    }
}
