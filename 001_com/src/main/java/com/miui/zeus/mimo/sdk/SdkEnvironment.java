/*
 * Keeps process-wide SDK state in static fields: the application context, a random session id, a
 * main-thread Handler and a lazily created background Handler. init must run before
 * getWorkHandler, because the worker thread's name reads the package name from the stored context.
 * init stores the context and the session id only once, but calls ModuleInitializer.initAll on
 * each call that is not redirected.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.UUID;

import mimo_1011.strings.codec.StringDecoder;

public final class SdkEnvironment {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static Context appContext;
    private static String sessionId;
    /**
     * Created when the class initialises and bound to the main looper, so anything posted to it
     * runs on the UI thread whatever the caller's thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workHandler;

    private SdkEnvironment() {
    }

    public static void init(@NonNull Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 2602, new Class[]{Context.class},
                void.class).isSupported) {
            return;
        }
        // The first context wins, and later calls never replace it. The application context is
        // stored rather than the argument itself, so a passed Activity is not retained.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        // The cast throws ClassCastException if the application context is not an Application.
        ModuleInitializer.initAll((Application) appContext);
    }

    public static Handler getWorkHandler() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2603, new Class[0],
                Handler.class);
        if (result.isSupported) {
            return (Handler) result.result;
        }
        // Double-checked creation under the class lock, so concurrent first calls start only one
        // HandlerThread.
        if (workHandler == null) {
            synchronized (SdkEnvironment.class) {
                if (workHandler == null) {
                    String threadName = StringDecoder.decode(new byte[]{}, "")
                            + appContext.getPackageName();
                    HandlerThread handlerThread = new HandlerThread(threadName);
                    // A newly constructed thread is never alive, so this always starts it.
                    // getLooper then blocks until the thread's looper is ready.
                    if (!handlerThread.isAlive()) {
                        handlerThread.start();
                    }
                    workHandler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return workHandler;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
