/*
 * Receives the outcome of a QR-code login as one of the byte status codes declared here.
 */
package com.torbedor.iReader.account;

public interface QrLoginCallback {

    byte STATUS_SUCCESS = 1;// 扫码登录成功
    byte STATUS_FAILED = 2;// 扫码登录失败
    byte STATUS_EXPIRED = 3;

    void onResult(int status);
}
