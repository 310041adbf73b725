package com.torbedor.iReader.account;

/**
 * Receives the start and the result of a login that yields an AuthToken.
 */
public interface LoginListener {

    /** 登录开始 */
    void onStart();

    /**
     * 登录结束
     *
     * @param isSucceed 登录状态
     * @param errorCode errorCode
     * @param authToken 授权码
     * @param desc      描述
     */
    void onLoginResult(boolean isSucceed, int errorCode, AuthToken authToken, String desc);
}
