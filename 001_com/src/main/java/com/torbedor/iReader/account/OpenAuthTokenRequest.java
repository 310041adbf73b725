/*
 * Requests an open-auth token for another app on behalf of the signed-in account.
 * requestOpenAuthToken builds a sorted, signed parameter map from the account's user name and
 * session value, a millisecond timestamp and the app id, package name and package hash, posts it,
 * and reports through the given LoginListener. Responses fill the shared AuthToken field, whose
 * error code is set to resultCode before every callback, so token and resultCode carry over
 * between requests made on one instance.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class OpenAuthTokenRequest {
    LoginListener callback;
    HttpsChannel channel;
    AuthToken token = new AuthToken();
    /**
     * Last server code read by parseTokenResponse; 0 on a fresh instance, and set to -1 on a
     * receive timeout.
     */
    int resultCode;

    class OpenAuthParamKeys {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String APP_ID = "app_id";
        static final String PACKAGE_NAME = "package_name";
        static final String PACKAGE_HASH = "package_hash";
        static final String SIGN = "sign";
    }

    class OpenAuthResponseKeys {

      static final String CODE = "code";
      static final String MSG = "msg";
      static final String BODY = "body";
      static final String OPEN_UID = "open_uid";
      static final String ACCESS_TOKEN = "access_token";
      static final String EXPIRES_IN = "expires_in";
    }

    /**
     * A TreeMap keeps the keys in alphabetical order, so getSortedParamStr yields a deterministic
     * string for encryptText; sign is put in after encryption, so it is not part of its own input.
     */
    protected Map<String, String> buildSignedParams(String appId,String appPackage,String packageHash) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(OpenAuthParamKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(OpenAuthParamKeys.SESSION_ID, Account.getInstance().getDefaultValue());
        params.put(OpenAuthParamKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(OpenAuthParamKeys.APP_ID, appId);
        params.put(OpenAuthParamKeys.PACKAGE_NAME, appPackage);
        params.put(OpenAuthParamKeys.PACKAGE_HASH, packageHash);
        String signStr = Util.getSortedParamStr(params);
        String sign = Account.getInstance().encryptText(signStr);
        params.put(OpenAuthParamKeys.SIGN, sign);
        return params;
    }



    public void requestOpenAuthToken(String appId, String appPackage,String packageHash, LoginListener callback) {
      this.callback = callback;
      Map<String, String> params = buildSignedParams(appId, appPackage,packageHash);
      OnHttpsEventListener httpsListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int event, Object data) {
          switch (event) {
              case AbsHttpsChannel.EVENT_ON_ERROR: {
                  // Only the "recv timeout" error string changes resultCode; any other error
                  // reports whatever code an earlier response left, 0 on a fresh instance.
                  if(null != data && data instanceof String && "recv timeout".equals(data)){
                      resultCode = -1 ;
                  }
                  token.setErrorCode(resultCode);
                if (OpenAuthTokenRequest.this.callback != null) {
                    OpenAuthTokenRequest.this.callback.onLoginResult(false,resultCode,token,null);
                }
                break;
            }
              case AbsHttpsChannel.EVENT_ON_FINISH_STRING: {
                  // One callback fires per response: success only when parseTokenResponse returned
                  // true, failure otherwise, both carrying resultCode.
                  boolean bSucc = parseTokenResponse((String) data);
                  token.setErrorCode(resultCode);
                if (!bSucc && OpenAuthTokenRequest.this.callback != null) {
                  OpenAuthTokenRequest.this.callback.onLoginResult(false,resultCode,token,null);
                }
                if (bSucc && OpenAuthTokenRequest.this.callback != null) {
                  OpenAuthTokenRequest.this.callback.onLoginResult(true,resultCode,token,null);
                }
                break;
            }
        }
        }
      };
      HttpsChannel channel = new HttpsChannel(httpsListener);
      String finalUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN);
      channel.onPost(finalUrl, params);
    }

    /**
     * Returns true only for code 0 with a non-empty open_uid and access_token, which are stored on
     * token with expires_in. A missing body field or malformed JSON throws and returns false;
     * resultCode keeps any code already parsed, so a non-zero server code reaches the callback.
     */
    protected boolean parseTokenResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            this.resultCode = json.getInt(OpenAuthResponseKeys.CODE);
          if (this.resultCode == 0) {
                JSONObject body = json.getJSONObject(OpenAuthResponseKeys.BODY);
                String openUid = body.getString(OpenAuthResponseKeys.OPEN_UID);
                String accessToken = body.getString(OpenAuthResponseKeys.ACCESS_TOKEN);
                long expire = body.getLong(OpenAuthResponseKeys.EXPIRES_IN);
                if (!TextUtils.isEmpty(openUid) && !TextUtils.isEmpty(accessToken)) {
                    token.setUid(openUid);
                    token.setToken(accessToken);
                    token.setExpires(expire);
                    return true;
            }
          }
          return false;
      } catch (Exception e) {
          e.printStackTrace();
          return false;
      }
    }

}
