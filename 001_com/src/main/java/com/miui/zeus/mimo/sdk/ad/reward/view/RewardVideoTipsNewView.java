package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The popup asking whether to leave a reward video before the reward, in the new style: a dark card with the ad's icon and name on top and the buttons side by side: keep watching,
 * view the ad's details, or quit.
 */
public class RewardVideoTipsNewView extends RewardVideoTipsView {

    public RewardVideoTipsNewView(Context context) {
        // With dark set to true the popup gets a dark card, a white title and name, and the three
        // buttons in one row.
        super(context, true);
    }

    /**
     * Takes only the parent's context; the popup is not added to the parent.
     */
    public static RewardVideoTipsNewView newInstance(ViewGroup parent) {
        return new RewardVideoTipsNewView(parent.getContext());
    }
}
