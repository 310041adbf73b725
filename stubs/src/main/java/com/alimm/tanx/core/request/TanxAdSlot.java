// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the description of one ad request.
package com.alimm.tanx.core.request;

import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.bean.RewardParam;

public class TanxAdSlot {
    private String pid;
    private int adCount = 1;
    private boolean cacheUnderWifi;
    private boolean playUnderWifi;
    private boolean notAutoPlay;
    private VideoParam videoParam = new VideoParam();
    private RewardParam rewardParam;
    private String mediaUid;

    public String getPid() {
        return pid;
    }

    public int getAdCount() {
        return adCount;
    }

    public VideoParam getVideoParam() {
        return videoParam;
    }

    public static class Builder {
        private final TanxAdSlot slot = new TanxAdSlot();

        public Builder pid(String pid) {
            slot.pid = pid;
            return this;
        }

        public Builder adCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setCacheUnderWifi(boolean value) {
            slot.cacheUnderWifi = value;
            return this;
        }

        public Builder setPlayUnderWifi(boolean value) {
            slot.playUnderWifi = value;
            return this;
        }

        public Builder setNotAutoPlay(boolean value) {
            slot.notAutoPlay = value;
            return this;
        }

        public Builder setMediaUid(String mediaUid) {
            slot.mediaUid = mediaUid;
            return this;
        }

        public Builder setVideoParam(VideoParam param) {
            slot.videoParam = param;
            return this;
        }

        public Builder setRewardParam(RewardParam param) {
            slot.rewardParam = param;
            return this;
        }

        public TanxAdSlot build() {
            return slot;
        }
    }
}
