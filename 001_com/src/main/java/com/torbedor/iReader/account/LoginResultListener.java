/*
 * Listener for a login's loading, dismiss and final result with its success flag, code and
 * message.
 */
package com.torbedor.iReader.account;

public interface LoginResultListener {
    public void onLoading();
    public void onDismiss();
    public void onFinish3(boolean success, int code, String msg);
}
