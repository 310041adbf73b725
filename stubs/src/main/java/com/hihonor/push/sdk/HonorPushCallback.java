// Stand-in for the Honor push SDK (not served by a registry): the result of a push request.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
