/*
 * Callback for an account operation that either finishes with a success flag and type or is
 * cancelled.
 */
package com.torbedor.iReader.account;

public interface AccountCallback {
    void onFinished(boolean success, int type);

    void onCancel();
}
