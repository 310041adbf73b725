// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): the result of a push switch.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String msg);
}
