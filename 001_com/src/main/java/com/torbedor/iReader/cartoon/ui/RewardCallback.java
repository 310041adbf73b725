/*
 * Takes the result of a watch-reward request for the cartoon screen and posts RewardSuccessTask or
 * RewardFailTask to the main handler, each holding this callback's screen and position.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import app.reading.net.WatchRewardRequester.WatchRewardCallback;

class RewardCallback implements WatchRewardCallback {

    final ActivityCartoon cartoon;
    /**
     * Page position carried into the message sent after a successful reward.
     */
    final int position;

    RewardCallback(ActivityCartoon cartoon, int position) {
        this.cartoon = cartoon;
        this.position = position;
    }

    @Override
    public void onSuccess(Object obj) {
        LOG.I("GZGZ_Video", "ActivityCartoon" + "  requestWatchReward  onLoadSuccess ");
        IreaderApplication.getInstance().getMainHandler().post(new RewardSuccessTask(this));
        PluginRely.mRefreshBookDetail = true;
    }

    @Override
    public void onLoadFail() {
        LOG.I("GZGZ_Video", " ActivityCartoon requestWatchReward  onLoadFail ");
        IreaderApplication.getInstance().getMainHandler().post(new RewardFailTask(this));
    }
}
