package cn.evvitra.ad.inland.base.bid;

/**
 * 激励视频竞价广告回调：在加载与展示事件之外，告知奖励与播放完成
 */
public interface EvvitraBiddingActionRewardListener extends EvvitraBiddingActionListener {
    /**
     * Separate from onVideoComplete; the interface does not order the two.
     */
    void onReward();

    void onVideoComplete();
}
