// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): a rewarded video. None is ever loaded here.
package com.alimm.tanx.core.ad.ad.reward;

import com.alimm.tanx.core.ad.ITanxAd;

public interface ITanxRewardVideoAd extends ITanxAd {
}
