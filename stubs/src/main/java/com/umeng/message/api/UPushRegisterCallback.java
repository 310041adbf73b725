// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): the result of a registration.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String msg);
}
