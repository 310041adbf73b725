package com.torbedor.iReader.account;

/** Told when the saved account has been loaded at start. */
public interface LoginCallback {
    /**
     * @param loggedIn   the session and the user were both restored
     * @param userLoaded a saved user was found
     */
    void onLoadFinish(boolean loggedIn, boolean userLoaded);
}
