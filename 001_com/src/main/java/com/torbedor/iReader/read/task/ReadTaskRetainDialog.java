package com.torbedor.iReader.read.task;

import android.app.Activity;

/** Exit dialog before the reading time of the task is reached: a little more reading earns coins. */
public class ReadTaskRetainDialog extends ReadTaskDialog {

    public ReadTaskRetainDialog(Activity activity, ReadTaskConfig config) {
        super(activity, config);
    }

    /**
     * Called from the base constructor, so it returns a constant and must not read this class's
     * fields.
     */
    @Override
    protected String getTitleText() {
        return "再读一会儿吧";
    }

    @Override
    protected String getConfirmText() {
        return "残忍退出";
    }

    @Override
    protected String getCancelText() {
        return "继续阅读";
    }
}
