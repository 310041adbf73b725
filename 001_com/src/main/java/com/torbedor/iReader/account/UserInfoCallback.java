package com.torbedor.iReader.account;

import android.os.Bundle;

/** Told when a user info request starts and how it ended (errno and the profile in the bundle). */
public interface UserInfoCallback {
    void onStart();

    void onResult(boolean success, Bundle data);
}
