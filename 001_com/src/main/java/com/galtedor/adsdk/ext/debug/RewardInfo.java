/*
 * Holds a reward result unpacked from a Bundle under fixed keys; the values cannot be changed
 * after construction.
 */
package com.galtedor.adsdk.ext.debug;

import android.os.Bundle;

/**
 * 激励视频信息
 */
public class RewardInfo {
    /**
     * 错误码
     * */
    private int errorCode;

    /**
     * 错误提示
     * */
    private String errorMsg;

    /**
     * 奖励名
     * **/
    private String rewardName;
    /**
     * 奖励量
     * **/
    private int rewardAmount;

    private float rewardPropose;

    /**
     * Missing keys fall back to the Bundle defaults: 0 for the ints, 0.0 for the float and null
     * for the strings. A null Bundle throws a NullPointerException here.
     */
    public RewardInfo(Bundle extra){
        this.errorCode = extra.getInt("reward_extra_key_error_code");
        this.errorMsg = extra.getString("reward_extra_key_error_msg");
        this.rewardName = extra.getString("reward_extra_key_reward_name");
        this.rewardAmount = extra.getInt("reward_extra_key_reward_amount");
        this.rewardPropose = extra.getFloat("reward_extra_key_reward_propose");
    }


    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public float getRewardPropose() {
        return rewardPropose;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
