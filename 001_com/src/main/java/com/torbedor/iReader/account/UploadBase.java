package com.torbedor.iReader.account;

/** Base of an upload made for one user. */
public abstract class UploadBase {

    protected String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
