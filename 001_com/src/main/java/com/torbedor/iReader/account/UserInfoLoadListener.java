/*
 * Listener for a user-info load. onStart fires before the request and onResult after it, with a
 * Bundle keyed by the KEY_ constants; failures carry KEY_ERRNO.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

public interface UserInfoLoadListener {
    public static final String KEY_NICK = "nick";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_BIND_PHONE = "bindPhone";
    public static final String KEY_BIND_WECHAT = "bindWechat";
    public static final String KEY_BIND_QQ = "bindQQ";
    public static final String KEY_ERRNO = "errno";
    public static final String KEY_ERRMSG = "errmsg";

    void onStart();

    void onResult(boolean bSucc, Bundle bundle);
}
