/*
 * Static factory methods, each building a new instance of one RewardAdapter implementation, so
 * callers choose a network's adapter by method and never name the concrete class.
 */
package com.galtedor.adsdk.ext.reward;

public class AdapterFactory {
    public static RewardAdapter createFirstAdapter() {
        return new RewardVideoAdapter();
    }

    public static RewardAdapter createSecondAdapter() {
        return new CsjRewardVideoAdapter();
    }

    public static RewardAdapter createThirdAdapter() {
        return new GdtRewardVideoAdapter();
    }

    public static RewardAdapter createKsRewardAdapter() {
        return new KsRewardVideoAdapter();
    }

    public static RewardAdapter createFifthAdapter() {
       return new TanxRewardAdImpl();
    }

}
