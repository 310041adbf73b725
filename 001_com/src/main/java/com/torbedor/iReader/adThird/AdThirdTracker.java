package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/**
 * Attribution events (register, install of a plugin, book added) sent through SensorsDataHelper.
 */
public final class AdThirdTracker {

    private AdThirdTracker() {
    }

    /**
     * Cost time, retry count, result, account and error text are passed on as given.
     */
    public static void reportRegister(long costTime, int retryCount, boolean isSuccess, String account, String errorMsg) {
        SensorsDataHelper.trackRegisterTime(costTime, retryCount, isSuccess, account, errorMsg);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent(eventName, properties);
    }

    /**
     * A book added to the shelf.
     */
    public static void track(String bookId, boolean isRealRead, String currentLocation) {
        // Book id, whether it was really read, and where it was added go on as given.
        SensorsDataHelper.trackJoinBookshelf(bookId, isRealRead, currentLocation);
    }
}
