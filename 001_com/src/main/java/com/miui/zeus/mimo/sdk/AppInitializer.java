package com.miui.zeus.mimo.sdk;

import android.app.Application;

/** One step of the SDK's start, run by ModuleInitializer with the application. */
public interface AppInitializer {
    /**
     * Called with the Application so that a step can register app-wide callbacks.
     */
    void init(Application application);
}
