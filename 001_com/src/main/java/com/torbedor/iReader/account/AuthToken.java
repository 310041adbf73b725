package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A token handed to another app through the account service: the user's open id, the access token
 * and when it expires, or the error code of a failed request (the ERR_CODE_* values). An auth code
 * flow hands the code and the user name instead.
 */
public class AuthToken implements Parcelable {
    // 授权码请求错误码
    public static final int ERR_CODE_NET_IO = -1;
    /**
     * All error codes are negative; an unset errorCode reads 0.
     */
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
    /**
     * 0 unless set.
     */
    private int errorCode;
    private long expires;
    private String authCode;
    private String userName;

    public AuthToken() {
    }

    public AuthToken(Parcel source) {
        readFromParcel(source);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Valid when both the uid and the token are set; expiry and error code play no part. */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public void readFromParcel(Parcel source) {
        // Must match writeToParcel field for field and type for type; a field added to one method
        // must go to the same place in the other, or every later field is read wrongly.
        uid = source.readString();
        token = source.readString();
        expires = source.readLong();
        errorCode = source.readInt();
        authCode = source.readString();
        userName = source.readString();
    }

    /**
     * Field order here is what other processes read; changing it breaks tokens passed between apps
     * built before and after.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeLong(expires);
        dest.writeInt(errorCode);
        dest.writeString(authCode);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild tokens.
     */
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
