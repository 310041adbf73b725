package com.torbedor.iReader.account;

/**
 * Ways of signing in, and the account operations of the login screen. The value is what is saved
 * as the last login type.
 */
public enum LoginType {
    /**
     * Values are stored as the last login type: never change or reuse one.
     */
    Unkonw(0),
    Phone(1),
    TorbedorId(2),
    AuthCode(3),
    Forget(4),
    ThirdPlatformWeixin(5),
    ThirdPlatformQQ(6),
    ThirdPlatformWeibo(7),
    BundPhone(8),
    ChangePwd(9),
    ChangePhoneNew(10),
    NeedBindPhone(11),
    NeedVerify(12),
    TikTok(13),
    UMVerifyLogin(14),
    PlatformPhone(15);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of the value, or Unkonw. */
    public static LoginType valueOf(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unkonw;
    }
}
