package com.dorvadex.ddRead.tablescreen;

import com.alimm.tanx.core.utils.LogUtils;
import com.alimm.tanx.ui.ad.express.table.screen.TableScreenPortraitActivity;

/**
 * What the ad's web page tells TableScreenPortraitActivity.
 */
public class TableScreenWebCallback {

    private final TableScreenPortraitActivity activity;

    public TableScreenWebCallback(TableScreenPortraitActivity activity) {
        this.activity = activity;
    }

    /** The page loaded: the close helpers start. */
    public void onPageLoaded() {
        TableScreenPortraitActivity.delayInitHelper(activity);
    }

    /**
     * The page's own countdown ended: from now on the activity may start its force-close
     * countdown (it does so when it is next resumed).
     */
    public void onCountDownOver() {
        LogUtils.d(TableScreenPortraitActivity.getLogTag(activity), "web countdown over");
        activity.webCountDownOver = true;
    }

    /** The page asked to close. */
    public void onClose() {
        TableScreenPortraitActivity.callUploadInteraction(activity);
        activity.finish();
    }
}
