/*
 * Shows the reward failure toast; RewardCallback posts it to the main handler when the reward
 * request fails to load.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

class RewardFailTask implements Runnable {

    final RewardCallback       outer;

    RewardFailTask(RewardCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        APP.showToast(R.string.reward_fail);
    }
}
