package com.torbedor.iReader.account;

/**
 * Splits start and result the way PwdChangeCallback does.
 */
public interface AuthStateListener {
    void onStart();

    /**
     *
     * @param success 是否成功
     * @param msg 提示信息
     *
     */
    void onAuthChanged(boolean success, int code, String msg, int type, int auth_type);
}
