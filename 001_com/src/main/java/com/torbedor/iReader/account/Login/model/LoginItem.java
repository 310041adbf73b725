package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.LoginType;

/** One sign-in way on the login page: its type, its icon, and whether it was used last time. */
public class LoginItem {
    /**
     * Unkonw until set.
     */
    private LoginType loginType = LoginType.Unkonw;
    private int iconRes;
    /**
     * True marks the way used last, shown marked on the page.
     */
    private boolean selected;

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public int getIconResId() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /** Whether this way was used last time (shown marked). */
    public boolean isLastUsed() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
