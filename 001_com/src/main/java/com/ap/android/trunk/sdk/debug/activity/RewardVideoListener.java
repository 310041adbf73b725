/*
 * Logs reward video callbacks to the test screen and sets its buttons. A successful load enables
 * show. A failed load, a failed present or a successful present enables load again. Dismissal
 * disables show, so the next show needs a new load.
 */
package com.ap.android.trunk.sdk.debug.activity;

import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.others.APAdError;

final class RewardVideoListener implements APAdRewardVideoListener {

    final APADDebugRunActivity activity;

    RewardVideoListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAPAdRewardVideoClick(APAdRewardVideo rewardVideo) {
        activity.appendLog("ad clicked.");
    }

    @Override
    public final void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo rewardVideo) {
        activity.appendLog("video play complete ");
    }

    @Override
    public final void onAPAdRewardVideoDismiss(APAdRewardVideo rewardVideo) {
        activity.appendLog("ad dismiss.");
        // Show goes off after dismissal, since this ad object has already been presented.
        activity.disableShowButton();
    }

    @Override
    public final void onAPAdRewardVideoLoadFail(APAdRewardVideo rewardVideo, APAdError error) {
        activity.appendLog("load failed, reason: " + error.getCode() + "," + error.getMsg());
        // Lets the user retry a failed load.
        activity.enableLoadButton();

    }

    @Override
    public final void onAPAdRewardVideoLoadSuccess(APAdRewardVideo rewardVideo) {
        activity.appendLog("load success");
        // Show is enabled only after a load, so ShowAdClickListener's cast to APAdRewardVideo has
        // a loaded object to act on.
        activity.enableShowButton();
    }

    @Override
    public final void onAPAdRewardVideoPresentFail(APAdRewardVideo rewardVideo, APAdError error) {
        activity.appendLog("present failed, reason: " + error.getCode() + "," + error.getMsg());
        // A failed present is followed by a new load rather than another show.
        activity.enableLoadButton();
    }

    @Override
    public final void onAPAdRewardVideoPresentSuccess(APAdRewardVideo rewardVideo) {
        activity.appendLog("ad present .");
        // Load comes back as soon as the ad is presented, before it is dismissed.
        activity.enableLoadButton();
    }
}
