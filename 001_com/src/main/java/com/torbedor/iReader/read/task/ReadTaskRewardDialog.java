package com.torbedor.iReader.read.task;

import android.app.Activity;

/** Exit dialog once the reading time of the task is reached: the reward is waiting. */
public class ReadTaskRewardDialog extends ReadTaskDialog {

    public ReadTaskRewardDialog(Activity activity, ReadTaskConfig config) {
        super(activity, config);
    }

    /**
     * Called from the base constructor, so it returns a constant and must not read this class's
     * fields.
     */
    @Override
    protected String getTitleText() {
        return "阅读奖励待领取";
    }

    @Override
    protected String getConfirmText() {
        return "退出阅读";
    }

    @Override
    protected String getCancelText() {
        return "继续阅读";
    }
}
