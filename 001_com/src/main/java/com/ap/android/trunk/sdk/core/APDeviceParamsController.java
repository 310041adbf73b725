package com.ap.android.trunk.sdk.core;

import androidx.annotation.Keep;

/**
 * Set by the app through {@link APCore#setDeviceParamsController} to govern which device
 * parameters the SDK may read. The SDK reads no device ids, so it asks the controller nothing.
 */
@Keep
public interface APDeviceParamsController {
}
