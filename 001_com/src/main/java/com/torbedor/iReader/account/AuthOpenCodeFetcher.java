/*
 * Gets an authorization code for another app by posting a signed request and blocking the caller
 * until the reply is handled. fetchAuthCode builds a sorted parameter map and signs it, posts it
 * over an HttpsChannel, and then waits on mLock. The channel's listener parses any response into
 * mAuthCode and then calls signalDone, which sets mDone under mLock and wakes the waiting caller.
 * mAuthCode is set only by a reply whose code is 0.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthOpenCodeFetcher {
    String mAuthCode;
    int mResultCode;
    Object mLock = new Object();
    /**
     * mDone lets a caller that reaches the wait after the listener has already finished skip the
     * wait. It is read and written only while holding mLock.
     */
    boolean mDone;
    HttpsChannel mHttpsChannel;
    LoginListener mDoneCallback;

    private void signalDone() {
        synchronized (mLock) {
            mDone = true;
            mLock.notifyAll();
        }
    }

    /**
     * The sign is the account's encryptText over the sorted string of the other four entries, so
     * it has to be put in last.
     */
    protected Map<String, String> buildSignedParams(String appId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthOpenParamKeys.KEY_USER_NAME, Account.getInstance().getUserName());
        params.put(AuthOpenParamKeys.KEY_SESSION_ID, Account.getInstance().getDefaultValue());
        params.put(AuthOpenParamKeys.KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthOpenParamKeys.KEY_APP_ID, appId);

        String prevSign = Util.getSortedParamStr(params);
        String signed = Account.getInstance().encryptText(prevSign);
        params.put(AuthOpenParamKeys.KEY_SIGN, signed);
        return params;
    }

    public String fetchAuthCode(String appId, String packageName, String packageHash) {
        // The base sign covers only four fields. It is dropped and computed again after the
        // package name and hash are added, and the TreeMap keeps the keys in order for the sorted
        // string.
        SortedMap<String, String> params = new TreeMap<String, String>(buildSignedParams(appId));
        params.remove(AuthOpenParamKeys.KEY_SIGN);
        params.put(AuthOpenParamKeys.KEY_PACKAGE_NAME, packageName);
        params.put(AuthOpenParamKeys.KEY_PACKAGE_HASH, packageHash);
        params.put(AuthOpenParamKeys.KEY_SIGN,
                Account.getInstance().encryptText(Util.getSortedParamStr(params)));

        HttpsChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object msgObj) {
                // 0: 请求失败，5: 收到响应数据
                switch (msgType) {
                    // A failed request only releases the waiting caller and leaves mAuthCode as it
                    // was.
                    case 0:
                        signalDone();
                        break;
                    case 5:
                        String resp = (String)msgObj;
                        parseAuthCode(resp);
                        signalDone();
                        break;
                }
            }
        });
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE);
        httpsChannel.onPost(url, params);

        // Blocks the calling thread until signalDone runs. The mDone check covers a listener that
        // finished before this point. An interrupt ends the wait early, and whatever mAuthCode
        // holds is returned.
        synchronized (mLock) {
            if (!mDone) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return mAuthCode;
    }

    /**
     * Returns true only for code 0 with a body that holds the authorization code. A malformed
     * reply or a missing key is caught and gives false. fetchAuthCode ignores the result and reads
     * mAuthCode alone.
     */
    protected boolean parseAuthCode(String response) {
        try {
            JSONObject json = new JSONObject(response);
            mResultCode = json.getInt(AuthOpenResponseKeys.KEY_CODE);
            if (mResultCode == 0) {
                JSONObject body = json.getJSONObject(AuthOpenResponseKeys.KEY_BODY);
                mAuthCode = body.getString(AuthOpenResponseKeys.KEY_AUTHORIZATION_CODE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    class AuthOpenParamKeys {
        static final String KEY_APP_ID = "app_id";
        static final String KEY_USER_NAME = "user_name";
        static final String KEY_SESSION_ID = "session_id";
        static final String KEY_TIMESTAMP = "timestamp";
        static final String KEY_PACKAGE_NAME = "package_name";
        static final String KEY_PACKAGE_HASH = "package_hash";
        static final String KEY_SIGN = "sign";
    }

    class AuthOpenResponseKeys {
        static final String KEY_CODE = "code";
        static final String KEY_MSG = "msg";
        static final String KEY_BODY = "body";
        static final String KEY_AUTHORIZATION_CODE = "authorization_code";
    }

}
