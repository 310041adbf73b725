/*
 * Fetches the current user's profile in one of two ways and hands the result to a
 * UserInfoLoadListener. requestUserInfo posts a sorted, signed map of user name, session value and
 * timestamp; requestK12UserInfo posts device, account name, token and IMEI signed by
 * BaseAccountHandler, with channel and version added after. Both call onStart before posting and
 * pass a string response to handleUserInfoResponse, which updates the Account singleton and builds
 * the result Bundle; a network error yields onResult(false) with only errno -1. The listener set
 * when the response arrives is the one notified.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserInfoLoader {
    private HttpsChannel channel;
    private UserInfoLoadListener listener;
    class UserInfoParamKeys {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String SIGN = "sign";
    }

    class UserInfoResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String PHONE = "phone";
        static final String SEX = "SEX";
        static final String NICK = "nick";
        static final String AVATAR = "avatar";
    }

    /**
     * TreeMap order makes the string given to encryptText deterministic; sign is added after
     * encryption, so it is not part of its own input.
     */
    protected Map<String, String> buildSignParams() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(UserInfoParamKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(UserInfoParamKeys.SESSION_ID, Account.getInstance().getDefaultValue());
        params.put(UserInfoParamKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        String signStr = Util.getSortedParamStr(params);
        String sign = Account.getInstance().encryptText(signStr);
        params.put(UserInfoParamKeys.SIGN, sign);
        return params;
    }

    public void requestK12UserInfo() {
        ArrayMap<String, String> postData = new ArrayMap<>();
        postData.put("device", DeviceInfor.mModelNumber);
        postData.put("userName", Account.getInstance().getAccountName());
        postData.put("token", Account.getInstance().getToken());
        postData.put("imei", DeviceInfor.getIMEI());

        // channelId and versionId are put after signParams has run.
        BaseAccountHandler.signParams(postData);
        postData.put("channelId", Device.CHANNEL_ID);
        postData.put("versionId", Device.APP_UPDATE_VERSION);
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    // A network error reports errno -1 with no errmsg key in the bundle.
                    case AbsHttpsChannel.EVENT_ON_ERROR: {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(UserInfoLoadListener.KEY_ERRNO, -1);
                            listener.onResult(false, bundle);
                        }
                        break;
                    }
                    case AbsHttpsChannel.EVENT_ON_FINISH_STRING: {
                        handleUserInfoResponse((String) data);

                        break;
                    }
                }
            }
        });
        // onStart fires after the channel is built and before the post, so it precedes this
        // request's onResult.
        if (listener != null) {
            listener.onStart();
        }
        String finalUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO);
        channel.onPost(finalUrl, postData);
    }

    public void requestUserInfo() {
        Map<String, String> params = buildSignParams();
        OnHttpsEventListener httpsListener = new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case AbsHttpsChannel.EVENT_ON_ERROR: {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(UserInfoLoadListener.KEY_ERRNO, -1);
                            listener.onResult(false, bundle);
                        }
                        break;
                    }
                    case AbsHttpsChannel.EVENT_ON_FINISH_STRING: {
                        handleUserInfoResponse((String) data);
                        break;
                    }
                }
            }
        };
        HttpsChannel channel = new HttpsChannel(httpsListener);
        if (listener != null) {
            listener.onStart();
        }
        String finalUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO);
        channel.onPost(finalUrl, params);
    }

    /**
     * Returns true only for code 0 with a body; the Account is updated even when no listener is
     * set. Every other case ends in one failure callback carrying errno and errmsg: a non-zero
     * code keeps that code and its msg, while malformed JSON or a missing body gives errno 0 with
     * an empty message. Example: code 5 with msg "x" gives onResult(false) with errno 5 and errmsg
     * "x".
     */
    protected boolean handleUserInfoResponse(String response) {
        Bundle bundle = new Bundle();
        int errno = 0;
        String errmsg = "";
        try {
            JSONObject json = new JSONObject(response);
            errno = json.getInt(UserInfoResponseKeys.CODE);
            if (errno == 0) {
                JSONObject body = json.getJSONObject(UserInfoResponseKeys.BODY);
                if (body != null) {
                    // The Account is updated before the listener hears, so a listener reading
                    // Account sees the new values.
                    Account.getInstance().updateUserFromJson(body.toString());

                    if (listener != null) {
                        parseUserInfo(body.toString(), bundle);
                        listener.onResult(true, bundle);
                    }
                    return true;
                }
            } else {
                errmsg = json.optString(UserInfoResponseKeys.MSG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            bundle.putInt(UserInfoLoadListener.KEY_ERRNO, errno);
            bundle.putString(UserInfoLoadListener.KEY_ERRMSG, errmsg);
            listener.onResult(false, bundle);
        }
        return false;
    }


    /**
     * Missing fields become empty strings through optString, and the avatar value goes through
     * Util.convertAvatar before it is stored.
     */
    private void parseUserInfo(String response, Bundle bundle) {
        try {
            JSONObject json = new JSONObject(response);
            String nick = json.optString(UserInfoResponseKeys.NICK);
            String headIcon = Util.convertAvatar(json.optString("avatar"));
            String bindPhone = json.optString("bindPhone");
            bundle.putString(UserInfoLoadListener.KEY_NICK, nick);
            bundle.putString(UserInfoLoadListener.KEY_AVATAR, headIcon);
            bundle.putString(UserInfoLoadListener.KEY_BIND_PHONE, bindPhone);
            bundle.putString(UserInfoLoadListener.KEY_BIND_WECHAT, json.optString("bindWechat"));
            bundle.putString(UserInfoLoadListener.KEY_BIND_QQ, json.optString("bindQQ"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read when events arrive, so a listener set after a request starts still receives its result.
     */
    public void setListener(UserInfoLoadListener listener) {
        this.listener = listener;
    }

}
