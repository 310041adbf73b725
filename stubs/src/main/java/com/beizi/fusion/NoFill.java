// Stand-in for the BeiZi ad SDK (not served by a registry): what every load here answers: no ad (error 9999),
// posted to the main thread as the SDK does.
package com.beizi.fusion;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static final int CODE = 9999;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void post(Runnable callback) {
        MAIN.post(callback);
    }
}
