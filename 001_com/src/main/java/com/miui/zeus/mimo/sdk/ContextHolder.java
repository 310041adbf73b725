/*
 * Keeps the process-wide application Context and two Handlers for posting work: one on the main
 * looper, created when the class loads, and one on a background HandlerThread started on first
 * use. init must run with a non-null Context before getContext or getBackgroundHandler, which
 * otherwise throw IllegalStateException; getMainHandler has no such requirement.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import mimo_1011.strings.codec.StringDecoder;

public final class ContextHolder
{
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler backgroundHandler;
    private static Context appContext;

    private ContextHolder() {
    }

    /**
     * A null Context, or one whose getApplicationContext is null, leaves any earlier value in
     * place; debug logging is turned on in every case.
     */
    public static void init(Context appContext) {
        if (appContext != null && appContext.getApplicationContext() != null) {
            ContextHolder.appContext = appContext.getApplicationContext();
        }
        LogUtil.setDebugEnabled(true);
    }

    public static Context getContext() {
        ContextHolder.ensureInitialized();
        return appContext;
    }

    public static Handler getBackgroundHandler() {
        ensureInitialized();
        if (backgroundHandler == null) {
            // Double-checked on the class lock so concurrent first callers create only one thread;
            // getLooper waits until the started thread has its Looper.
            synchronized (ContextHolder.class) {
                if (backgroundHandler == null) {
                    final HandlerThread backgroundThread = new HandlerThread(StringDecoder.decode(new byte[]{}, "") + appContext.getPackageName());
                    if (!backgroundThread.isAlive()) {
                        backgroundThread.start();
                    }
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                }
            }
        }
        return backgroundHandler;
    }

    public static Handler getMainHandler() {
        return ContextHolder.mainHandler;
    }

    private static void ensureInitialized() {
        if (appContext == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }
    }
    
}
