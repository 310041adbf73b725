// Stand-in for the Volcengine PlayerKit (not served by a registry): checks of the calling thread.
package com.bytedance.playerkit.utils;

import android.os.Looper;

public class Asserts {
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must be called on the main thread, was "
                    + Thread.currentThread().getName());
        }
    }
}
