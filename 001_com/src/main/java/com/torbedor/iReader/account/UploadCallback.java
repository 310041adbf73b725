package com.torbedor.iReader.account;

/** Told how an experience sync ended. */
public interface UploadCallback {
    void onResult(AccountExperienceResp resp);

    /** 1 no user, 2 network or server error. */
    void onError(int code);
}
