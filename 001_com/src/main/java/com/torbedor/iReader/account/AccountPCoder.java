package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the account server to send a verification code to a phone. The listener hears the result:
 * success, the server's code and message, the code's lifetime and the seconds before another may be
 * asked for.
 */
public class AccountPCoder {

    private AuthStateListener callback;
    private HttpsChannel channel;

    public void setCallback(AuthStateListener callback) {
        this.callback = callback;
    }

    /**
     * @param source      what the code is for (login, bind, change password...)
     * @param callSources where in the app it was asked for
     */
    public void sendCode(String phone, int source, String callSources) {
        // Only the latest request's answer reaches a listener; an earlier request still running is
        // cancelled.
        if (channel != null) {
            channel.cancel();
        }
        // Captured now, so a later setCallback does not receive this request's answer.
        final AuthStateListener listener = callback;
        if (listener != null) {
            listener.onStart();
        }
        Map<String, String> params = new HashMap<>();
        // Null phone or call source is sent as an empty field, not left out.
        params.put("phone", phone == null ? "" : phone);
        params.put("type", String.valueOf(source));
        params.put("callSource", callSources == null ? "" : callSources);
        // Signed after every field is in; a field added after this call is not covered.
        BaseAccountHandler.signParams(params);
        channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object msgObj) {
                if (listener == null) {
                    return;
                }
                // 0 is reported as failure with code -1; 5 carries the response text.
                if (msgType == 0) {
                    listener.onAuthChanged(false, -1, "", 0, 0);
                } else if (msgType == 5) {
                    parse(String.valueOf(msgObj), listener);
                }
            }
        });
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTH_CODE), params);
    }

    private static void parse(String response, AuthStateListener listener) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            JSONObject body = json.optJSONObject("body");
            int expiresIn = body == null ? 0 : body.optInt("expiresIn");
            // Without a body or an intervalTime the wait before another code defaults to 60.
            int interval = body == null ? 60 : body.optInt("intervalTime", 60);
            listener.onAuthChanged(code == 0, code, msg, expiresIn, interval);
        } catch (Exception e) {
            // Unparseable answers are reported just like a failed request.
            listener.onAuthChanged(false, -1, "", 0, 0);
        }
    }
}
