/*
 * Runs a fixed list of AppInitializer classes against the Application in list order, creating each
 * one by reflection through its no-argument constructor. A failure to create or run one
 * initializer is swallowed and the loop moves on, so one failing entry does not stop the ones
 * after it.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ModuleInitializer {
    private static final String TAG = mimo_1011.s.s.s_2.d(new byte[]{}, "");

    /**
     * Built lazily on first use without synchronization and reused afterwards.
     */
    private static List<Class<? extends AppInitializer>> initializers;

    private static List<Class<? extends AppInitializer>> getInitializers() {
        if (initializers == null) {
            initializers = new ArrayList<>();
            // Execution order is list order, so moving an entry changes when its init runs
            // relative to the others.
            initializers.add(SdkInitializer.class);
            initializers.add(DebugToggleInitializer.class);
            initializers.add(CurrentActivityInitializer.class);
            initializers.add(ForegroundStateInitializer.class);
            initializers.add(PopupQueueInitializer.class);
            initializers.add(AppStartReceiverRegistrar.class);
            initializers.add(AppInitializer07.class);
            initializers.add(AppInitializer08.class);
            initializers.add(AppInitializer09.class);
            initializers.add(AppInitializer10.class);
        }
        return initializers;
    }

    public static void initAll(@NonNull Application application) {
        for (Class<? extends AppInitializer> initClass : getInitializers()) {
            if (initClass == null) {
                continue;
            }
            AppInitializer initializer = null;
            try {
                // newInstance needs an accessible no-argument constructor. Otherwise it throws,
                // and this class is skipped.
                initializer = initClass.newInstance();
            } catch (Exception ignored) {
            }
            if (initializer == null) {
                continue;
            }

            try {
                initializer.init(application);
            } catch (Exception e) {
                continue;
            }
        }
    }
}
