// Stand-in for the JD (JADYun) ad SDK (not served by a registry): what every load here answers: no ad, posted to the
// main thread as the SDK does.
package com.jd.ad.sdk.dl.common;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public static final int CODE = 10000;
    public static final String MSG = "no ad";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static void post(Runnable callback) {
        MAIN.post(callback);
    }
}
