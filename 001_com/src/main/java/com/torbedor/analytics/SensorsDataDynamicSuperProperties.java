package com.torbedor.analytics;

import org.json.JSONObject;

/**
 * Supplies properties that are read again for every event (login state, VIP, session).
 */
public interface SensorsDataDynamicSuperProperties {

    /**
     * This returns the values that hold at the moment of the call.
     */
    JSONObject getDynamicSuperProperties();
}
