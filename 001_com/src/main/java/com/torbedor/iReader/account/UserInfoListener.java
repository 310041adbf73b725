package com.torbedor.iReader.account;

/** Told when the signed-in user's nick name or avatar changed. */
public interface UserInfoListener {
    void onUserInfoChanged(String nickName, String avatar);
}
