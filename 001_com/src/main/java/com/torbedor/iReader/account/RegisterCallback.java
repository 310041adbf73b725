package com.torbedor.iReader.account;

/** Told when a device account registration attempt starts, and how it ended, with the server's result code. */
public interface RegisterCallback {
    void onStart();

    void onResult(boolean success, int code);
}
