/*
 * Callback contract that reports a payment result with one of three state codes.
 */
package com.torbedor.iReader.thirdAuthor;

public interface PayCallback {
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;

    public void onPayResult(String platform, int state, AuthInfo authInfo, String data);
}
