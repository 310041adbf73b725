package com.torbedor.iReader.account;

/** What the login screen is opened for; handed to it as a Serializable extra. */
public enum LauncherForType {
    /**
     * Serialized by name, so a renamed constant no longer matches a value already put in an extra.
     */
    LOGIN,
    LoginByPhone,
    LoginByWx,
    BIND_PHONE,
    NEED_BIND,
    NEED_VERIFY,
    CHANGE_PWD,
    CHANGE_PHONE_ORIGIN,
    CHANGE_PHONE_NEW
}
