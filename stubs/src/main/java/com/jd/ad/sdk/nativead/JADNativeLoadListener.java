// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the result of a native ad load.
package com.jd.ad.sdk.nativead;

public interface JADNativeLoadListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String msg);
}
