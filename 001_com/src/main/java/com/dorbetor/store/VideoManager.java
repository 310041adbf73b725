package com.dorbetor.store;

import android.content.Context;

import java.io.File;

/**
 * Holds the application context and the folder the SDK keeps its ad videos in.
 */
public class VideoManager {
    private final Context context;
    private final File cacheDir;

    public VideoManager(Context context) {
        // Keeps the application context rather than an activity. A null context leaves both fields
        // null.
        this.context = context == null ? null : context.getApplicationContext();
        this.cacheDir = this.context == null ? null : new File(this.context.getCacheDir(), "umn_video");
    }
}
