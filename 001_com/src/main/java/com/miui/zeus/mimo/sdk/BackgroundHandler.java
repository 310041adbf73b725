/*
 * Lazily creates one shared Handler bound to a single background HandlerThread, starting that
 * thread on the first getHandler call; later calls return the same Handler, so all work posted
 * through it runs one item at a time on that thread.
 */
package com.miui.zeus.mimo.sdk;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandler {

    private static Handler handler;
    private static HandlerThread handlerThread = new HandlerThread(mimo_1011.s.s.s_2.d(new byte[]{}, ""));

    public static Handler getHandler() {
        synchronized (BackgroundHandler.class) {
            if (handler == null) {
                synchronized (BackgroundHandler.class) {
                    if (handler == null) {
                        if (!handlerThread.isAlive()) {
                            handlerThread.start();
                        }
                        handler = new Handler(handlerThread.getLooper());
                    }
                }
            }
            return handler;
        }
    }
}
