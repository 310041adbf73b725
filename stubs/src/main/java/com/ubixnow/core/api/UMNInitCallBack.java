// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the result of starting the SDK.
package com.ubixnow.core.api;

public interface UMNInitCallBack {
    void onSucc();

    void onFail(int code, String msg);
}
