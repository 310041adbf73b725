package com.dorvadex.ddRead.tablescreen;

import com.alimm.tanx.core.utils.LogUtils;
import com.alimm.tanx.ui.ad.express.table.screen.TableScreenPortraitActivity;

/**
 * The view callback that TableScreenPortraitActivity binds to its ad: the ad view was shown or
 * clicked.
 */
public class TableScreenAdViewCallback {

    private final TableScreenPortraitActivity activity;

    public TableScreenAdViewCallback(TableScreenPortraitActivity activity) {
        this.activity = activity;
    }

    /** The ad is on screen: exposure time counts from now, and the close helpers start. */
    public void onAdShow() {
        LogUtils.d(TableScreenPortraitActivity.getLogTag(activity), "onAdShow");
        TableScreenPortraitActivity.setPauseStartTime(activity, System.currentTimeMillis());
        TableScreenPortraitActivity.delayInitHelper(activity);
        TableScreenAdWrapper wrapper = TableScreenPortraitActivity.getAdWrapper(activity);
        if (wrapper != null && wrapper.adListener != null) {
            wrapper.adListener.onAdShow();
        }
    }

    public void onAdClicked() {
        LogUtils.d(TableScreenPortraitActivity.getLogTag(activity), "onAdClicked");
        TableScreenPortraitActivity.callUploadInteraction(activity);
        TableScreenAdWrapper wrapper = TableScreenPortraitActivity.getAdWrapper(activity);
        if (wrapper != null && wrapper.adListener != null) {
            wrapper.adListener.onAdClicked();
        }
    }
}
