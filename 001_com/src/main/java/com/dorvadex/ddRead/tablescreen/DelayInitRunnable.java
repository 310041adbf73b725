package com.dorvadex.ddRead.tablescreen;

import com.alimm.tanx.ui.ad.express.table.screen.TableScreenPortraitActivity;
import com.dorvadex.ddRead.reward.DelayHelper;

/**
 * Starts the activity's {@link DelayHelper} once the page has had time to lay out.
 */
public class DelayInitRunnable implements Runnable {

    private final TableScreenPortraitActivity activity;

    public DelayInitRunnable(TableScreenPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        DelayHelper helper = TableScreenPortraitActivity.getDelayHelper(activity);
        if (helper != null) {
            helper.start();
        }
    }
}
