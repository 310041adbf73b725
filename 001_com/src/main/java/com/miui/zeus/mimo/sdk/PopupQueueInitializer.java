package com.miui.zeus.mimo.sdk;

import android.app.Application;

/**
 * SDK start step: shows the activate popups still queued from an earlier run (apps installed
 * from ads), at the pace the popup queue keeps.
 */
public class PopupQueueInitializer implements AppInitializer {
    @Override
    public void init(Application application) {
        TaskScheduler.getInstance().runQueue();
    }
}
