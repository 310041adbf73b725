/*
 * Pairs an account name with its login type, converted from an int through LoginType.valueOf.
 */
package com.torbedor.iReader.account;

public class LoginInfo {
    public LoginType loginType;
    public String accountName;

    public LoginInfo(String accountName, int loginType) {
        this.accountName = accountName;
        this.loginType = LoginType.valueOf(loginType);
    }
}
