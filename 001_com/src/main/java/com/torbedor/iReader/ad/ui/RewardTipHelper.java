package com.torbedor.iReader.ad.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

/**
 * The short tip that tells the coins a reward video or red packet gave.
 */
public final class RewardTipHelper {

    private RewardTipHelper() {
    }

    public static void showRewardTip(Activity activity, String coins) {
        // A closing screen or an empty amount shows no tip.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(coins)) {
            return;
        }
        APP.showToast(activity.getString(R.string.gold_timing_task_tips, coins));
    }

    /**
     * Same as showRewardTip, with the same checks.
     */
    public static void show(Activity activity, String coins) {
        showRewardTip(activity, coins);
    }
}
