/*
 * Reports a login attempt's outcome and asks the caller to show loading.
 */
package com.torbedor.iReader.account;

public interface LoginAttemptCallback {
    void onLoginResult(boolean success, String tip, int code, String msg, String token, boolean autoBind, boolean needRegLog);

    void showLoading();
}
