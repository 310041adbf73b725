package com.torbedor.app.device.api;

import java.util.Map;

/**
 * The device's identifiers (plain or hashed) and screen size for the modules, and the device
 * parameters requests carry.
 */
public interface IDevice {

    /**
     * plaintext true gives the identifier as is, false its hashed form.
     */
    String getAndroidId(boolean plaintext);

    String getDeviceId(boolean plaintext);

    String getOaId(boolean plaintext);

    int getDisplayHeight();

    int getDisplayWidth();

    /**
     * Fills the map with the device's request parameters.
     */
    void updateUrlParams(Map<String, String> params);
}
