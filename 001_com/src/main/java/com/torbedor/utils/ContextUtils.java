package com.torbedor.utils;

import android.app.Application;

/**
 * The application, for the modules that need a context; set by init at start.
 */
public class ContextUtils {

    private static volatile Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getContext() {
        // Null until init runs; there is no fallback.
        return application;
    }
}
