package com.xiaomi.onetrack.context;

import android.content.Context;

import com.xiaomi.onetrack.storage2.EventStore;

/**
 * Sets up OneTrack on its thread: the app context, then the event store.
 */
final class InitTask implements Runnable {
    private final TrackInitializer initializer;
    private final Context context;

    InitTask(TrackInitializer initializer, Context context) {
        this.initializer = initializer;
        this.context = context;
    }

    @Override
    public void run() {
        // Same order as ApiClient.prepare: the app context is set before the store is set up.
        AppContext.init(context);
        EventStore.init(context);
    }
}
