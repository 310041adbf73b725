package com.torbedor.iReader.user;

/**
 * Holds the current user's state that the new-user and retention dialogs read. One instance for
 * the process.
 */
public class UserManager {

    /** The user's state. retentionDone stays false until the retention flow is finished. */
    public static class UserInfo {
        /**
         * volatile, so a value written on one thread is seen by dialogs reading it on another,
         * without locking.
         */
        public volatile boolean retentionDone;
    }

    /**
     * Built when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final UserManager INSTANCE = new UserManager();

    private final UserInfo mUserInfo = new UserInfo();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
