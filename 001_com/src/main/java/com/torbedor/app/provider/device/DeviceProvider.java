package com.torbedor.app.provider.device;

import com.torbedor.app.device.api.IDevice;
import com.torbedor.router.api.IProvider;

import java.util.Map;

/**
 * The router's provider of the device (/main/device/device/): the app's Device.
 */
public class DeviceProvider implements IDevice, IProvider {

    /**
     * Every call goes straight to the app's single Device instance, with the plaintext flag passed
     * through unchanged.
     */
    private final IDevice device = Device.INSTANCE;

    @Override
    public String getAndroidId(boolean plaintext) {
        return device.getAndroidId(plaintext);
    }

    @Override
    public String getDeviceId(boolean plaintext) {
        return device.getDeviceId(plaintext);
    }

    @Override
    public String getOaId(boolean plaintext) {
        return device.getOaId(plaintext);
    }

    @Override
    public int getDisplayHeight() {
        return device.getDisplayHeight();
    }

    @Override
    public int getDisplayWidth() {
        return device.getDisplayWidth();
    }

    @Override
    public void updateUrlParams(Map<String, String> params) {
        device.updateUrlParams(params);
    }
}
