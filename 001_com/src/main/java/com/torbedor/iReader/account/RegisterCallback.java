package com.torbedor.iReader.account;

/** Told how a device account registration ended, with the server's result code. */
public interface RegisterCallback {
    void onResult(boolean success, int code);
}
