// Stand-in for the APM Insight crash SDK (not served by a registry): its global-context holder. The SDK is never
// initialised, so the context is the running application's, taken from the framework.
package com.apm.insight;

import android.content.Context;

public class g_2 {
    private static Context context;

    public static Context z() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                context = (Context) app;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return context;
    }
}
