// Stand-in for the Tencent GDT (YLH) ad SDK (not served by a registry): what every load here answers: error 5004, no ad,
// posted to the main thread as the SDK does.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public static final int CODE = 5004;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static AdError error() {
        return new AdError(CODE, "no ad");
    }

    public static void post(Runnable callback) {
        MAIN.post(callback);
    }
}
