// Stand-in for the Baidu Mobads ad SDK (not served by a registry): what every load here answers: no ad, posted to
// the main thread as the SDK does.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static final int CODE = 3040021;
    static final String MSG = "no ad";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void post(Runnable callback) {
        MAIN.post(callback);
    }
}
