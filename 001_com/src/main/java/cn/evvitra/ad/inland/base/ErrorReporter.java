/*
 * Uploads a caught throwable through the SDK manager, then logs the message followed by the
 * cause's string form.
 */
package cn.evvitra.ad.inland.base;

import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

public final class ErrorReporter {

    public static void reportError(Throwable throwable, String message, Throwable cause) {

        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        LogEvvitra.e(message + cause);
    }
}
