package com.torbedor.iReader.account;

import com.torbedor.iReader.app.Device;

import java.util.Map;

/**
 * Base of the account requests: the result code of the last answer, the account-change listener
 * asked before the account is replaced, and whether a request is under way.
 */
public abstract class AccountRequestBase {

    protected int responseCode;
    protected IAccountChangeCallback accountChangeListener;
    /**
     * Volatile, because cancel may be called from another thread than the one reading the answer.
     */
    private volatile boolean requestActive;

    public void setAccountChangeListener(IAccountChangeCallback listener) {
        accountChangeListener = listener;
    }

    protected void beforeRequest() {
        requestActive = true;
    }

    protected boolean isRequestActive() {
        return requestActive;
    }

    /** Drops the answer of the request under way. */
    public void cancel() {
        requestActive = false;
    }

    /** Adds the parameters every account request carries: the client's version and the time. */
    public static void appendCommonParams(Map<String, String> params) {
        params.put("clientVersion", Device.APP_UPDATE_VERSION);
        // Milliseconds since the epoch, taken when the params are built, not when sent.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
    }
}
