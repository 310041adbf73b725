// Stand-in for the Umeng one-key login SDK (not served by a registry): the result of a token request, as a JSON string.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
