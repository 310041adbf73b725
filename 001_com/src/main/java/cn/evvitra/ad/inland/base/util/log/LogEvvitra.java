package cn.evvitra.ad.inland.base.util.log;

import android.util.Log;

import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/** Log of the SDK; it writes only while the SDK runs in debug mode. */
public final class LogEvvitra {
    private static final String TAG = "Evvitra";

    private LogEvvitra() {
    }

    public static void e(String msg) {
        if (EvvitraSDkManager.getInstance().isSdkDebug()) {
            // valueOf writes a null message as the text "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
