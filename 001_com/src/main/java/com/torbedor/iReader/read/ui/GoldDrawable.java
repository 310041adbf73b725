package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.task.ReadDurationTracker;

/**
 * Gold view that shows the reading-reward panel (ReadPageDetailGoldView). A click on an item goes
 * to the listener set by setOnClickListener.
 */
public class GoldDrawable extends BaseGoldDrawable {

    private ReadPageDetailGoldView goldView;

    public GoldDrawable(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (goldView == null) {
            goldView = new ReadPageDetailGoldView(context);
            goldView.setReadTimer(readTimer);
            goldView.setItemClickListener(goldClickListener);
        }
        return goldView;
    }

    @Override
    public void refresh() {
        if (goldView != null) {
            goldView.refresh();
        }
    }

    @Override
    public void refreshTheme() {
        if (goldView != null) {
            goldView.updateTheme();
        }
    }

    @Override
    public void setReadTimer(ReadDurationTracker readTimer) {
        super.setReadTimer(readTimer);
        if (goldView != null) {
            goldView.setReadTimer(readTimer);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        if (goldView != null) {
            goldView.setItemClickListener(listener);
        }
    }

    @Override
    public void release() {
        super.release();
        if (goldView != null) {
            goldView.setItemClickListener(null);
            goldView.setReadTimer(null);
        }
    }
}
