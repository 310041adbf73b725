package cn.evvitra.ad.inland.base.util.event;

import cn.evvitra.ad.inland.base.javabean.EvvitraADNetBodyParameter;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 * The SDK's event upload. No event server is set, so events are only logged.
 */
public final class EvvitraADEventManager {
    private EvvitraADEventManager() {
    }

    public static void uploadNetEvent(EvvitraADNetBodyParameter netBodyParameter) {
        // A null event is dropped; the log line appears only in debug mode.
        if (netBodyParameter != null) {
            LogEvvitra.e("EvvitraADEventManager net event: " + netBodyParameter);
        }
    }
}
