package com.torbedor.iReader.cartoon.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * Shows the failure toast of a watch-reward request; posted to the main thread by RewardCallback.
 */
class RewardFailTask implements Runnable {

    /**
     * The callback whose failed request this task reports.
     */
    final RewardCallback callback;

    RewardFailTask(RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Toasts need the main thread, which is why the task is posted there.
        APP.showToast(R.string.reward_fail);
    }
}
