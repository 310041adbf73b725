/*
 * Receives the start and the result of a password change.
 */
package com.torbedor.iReader.account;

public interface PwdChangeCallback {

    void onStart();

    void onPwdChangeResult(boolean success, int code, String msg);

}
