package com.torbedor.iReader.Platform.Share;

/** Told by the host activity when a share it started has succeeded. */
public interface OnShareSuccessListener {
    void onShareSuccess();
}
