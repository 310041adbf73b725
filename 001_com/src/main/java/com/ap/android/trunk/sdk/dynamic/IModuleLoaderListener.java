package com.ap.android.trunk.sdk.dynamic;

import androidx.annotation.Keep;

/**
 * Told once when a module load ends.
 */
@Keep
public interface IModuleLoaderListener {
    void onSuccess();

    /**
     * errMsg may read "null" when the exception had no message.
     */
    void onFailure(String errMsg);
}
