/*
 * Parcelable holder for one authorization result: a uid, a token, an expiry and an error number,
 * with negative constants for error codes. writeToParcel and readFromParcel use the same field
 * order (uid, token, expire, errorno). CREATOR rebuilds instances through the Parcel constructor.
 */
package com.dorvadex.LangYRead.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AuthToken implements Parcelable {
    // 授权码请求错误码
    public static final int ERR_CODE_NET_IO = -1;
    public static final int ERR_CODE_USER_CANCEL = -10;
    public static final int ERR_CODE_NO_ACCOUNT = -11;
    public static final int ERR_CODE_LOGIN_FAIL = -12;
    public static final int ERR_CODE_NO_PACKAGE = -100;
    public static final int ERR_CODE_PACKAGE_OLD = -101;
    public static final int ERR_CODE_AIDL_SECURITY = -102;
    public static final int ERR_CODE_AIDL_FAIL = -103;
    public static final int ERR_CODE_APP_INVAILD = -104;
    public static final int ERR_CODE_UNKNOW = -500;

    private String uid;
    private String token;
    private int errorno;
    private long expire;

    public AuthToken() {
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public int getErrorno() {
        return errorno;
    }

    public long getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * True only when both uid and token are non-null and non-empty. Expire and errorno are not
     * checked, so a token past its expiry or carrying an error code can still count as valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    /**
     * Must read in exactly the order writeToParcel writes; changing one order without the other
     * shifts values into the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        uid = source.readString();
        token = source.readString();
        expire = source.readLong();
        errorno = source.readInt();
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeLong(expire);
        dest.writeInt(errorno);
    }

    public AuthToken(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    public static final Creator<AuthToken> CREATOR = new Creator<AuthToken>() {
        @Override
        public AuthToken createFromParcel(Parcel source) {
            return new AuthToken(source);
        }

        @Override
        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }
    };
}
