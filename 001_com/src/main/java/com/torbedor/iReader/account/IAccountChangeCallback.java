package com.torbedor.iReader.account;

/**
 * Told before and after the signed-in account changes (login, logout, switch).
 */
public interface IAccountChangeCallback {
    /**
     * @return false to stop the change
     */
    boolean onBeforeAccountChange(String oldAccount, String newAccount);

    boolean onAfterAccountChange(String oldAccount, String newAccount);
}
