/*
 * Holds one process-wide application Context, set through init or, failing that, looked up lazily
 * through ActivityThreadUtils.getApplication.
 */
package apm.android;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContext {
    private AppContext() {
    }

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context context) {
        // The application context is stored rather than the caller's, and passing null clears it.
        AppContext.context = context != null ? context.getApplicationContext() : null;
    }

    public static Context getContext() {
        // A null lookup is not remembered, so each later call tries again.
        if (context == null) {
            context = ActivityThreadUtils.getApplication();
        }
        return context;
    }
}
