package com.torbedor.iReader.adThird;

/**
 * The value of an A/B test key, or the default when none came in time.
 */
public interface ISensorsABResult<T> {

    /**
     * Also called with the default when no value came in time. T is the value type of the key.
     */
    void onResult(T value);
}
