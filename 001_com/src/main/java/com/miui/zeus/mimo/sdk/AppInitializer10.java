package com.miui.zeus.mimo.sdk;

import android.app.Application;

/**
 * Plain stand-in for a start-up step of the bundled ad SDK that ModuleInitializer lists and that no
 * file of the SDK describes. The ad SDK isn't rebuilt, so the step does nothing.
 */
public class AppInitializer10 implements AppInitializer {
    /**
     * Does nothing when ModuleInitializer runs it.
     */
    @Override
    public void init(Application application) {
    }
}
