// Stand-in for the Umeng one-key login SDK (not served by a registry): the result of preparing the login page.
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
