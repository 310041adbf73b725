package com.torbedor.iReader.account;

/** Who opened the login screen; handed to it as a Serializable extra. */
public enum LauncherByType {
    /**
     * Serialized by name, so a renamed constant no longer matches a value already put in an extra.
     */
    Unknow,
    ORDER,
    SEARCH,
    Cloud,
    OnlineShop,
    SwitchUser,
    OpenAuthor,
    JSAuthor,
    JSSwitchUser,
    JSBindPhone,
    JSChangePwd,
    JSChangePhone
}
