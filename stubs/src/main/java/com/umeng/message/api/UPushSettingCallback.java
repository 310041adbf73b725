// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): the result of a push setting.
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String code, String msg);
}
