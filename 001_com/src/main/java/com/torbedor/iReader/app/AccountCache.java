package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The account this device used last, as Account saved it ("UserName"). A new registration passes
 * it along ("pusr") so the server can hand the same account back; "" when none was saved.
 */
public final class AccountCache {

    private static final String KEY_USER_NAME = "UserName";

    private AccountCache() {
    }

    /**
     * "" means no account was saved; a new registration then sends an empty pusr.
     */
    public static String getCachedUserName() {
        return SPHelper.getInstance().getString(KEY_USER_NAME, "");
    }

    /**
     * Same value as getCachedUserName; callers may use either name.
     */
    public static String getCachedAccount() {
        return getCachedUserName();
    }
}
