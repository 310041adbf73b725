package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/** A login form was submitted: the way, the account (phone or id) and the code or password. */
public interface LoginCallback {
    void onLogin(LoginType type, String account, String codeOrPassword);
}
