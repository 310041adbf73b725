// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): how an ad video plays.
package com.alimm.tanx.core.ad.ad.reward.model;

public class VideoParam {
    public boolean mute = true;

    public VideoParam() {
    }

    public VideoParam(boolean mute) {
        this.mute = mute;
    }
}
