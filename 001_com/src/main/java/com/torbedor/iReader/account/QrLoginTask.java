/*
 * Submits a QR-code login request and reports its outcome through a QrLoginCallback. Callers build
 * the parameter map, usually with parseQrParams, pass it to the constructor, and then call login.
 * login adds account and device fields to that same map, signs it and posts it. handleResponse
 * maps the reply to a success, failed or expired status. cancel blocks any callbacks that arrive
 * later.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QrLoginTask {
    private HashMap<String, String> params;
    private QrLoginCallback listener;
    private HttpsChannel channel;
    /**
     * Once set, both notifyStatus and handleResponse drop every result, so a cancelled task never
     * reaches its listener.
     */
    private boolean cancelled = false;

    public QrLoginTask(HashMap<String, String> params) {
        this.params = params;
    }


    private void notifyStatus(int status) {
        if (cancelled) {
            return;
        }
        if (listener != null) {
            listener.onResult(status);
        }
    }

    private void handleResponse(String response) {
        if (cancelled) {
            return;
        }
        // Code 0 shows a toast and reports success; any other code reports failure; an unparsable
        // reply or a missing code field is reported as expired.
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            if (code == 0) {
                APP.showToast(AppStrings.loginSuccess);
                if (listener != null) {
                    listener.onResult(QrLoginCallback.STATUS_SUCCESS);
                }
            } else {
                notifyStatus(QrLoginCallback.STATUS_FAILED);
            }
        } catch (JSONException e) {
            notifyStatus(QrLoginCallback.STATUS_EXPIRED);
        }
    }

    private class QrRequestKeys {
        static final String userNameKey = "userName";
        static final String tokenKey = "token";
        static final String timestampKey = "timestamp";
        static final String signKey = "sign";
    }

    /**
     * The "code" value is copied under the same key; if either sn or code is absent, the result is
     * null instead of a partial map.
     */
    public static final HashMap<String, String> parseQrParams(JSONObject json) {
        HashMap<String, String> params = new HashMap<>();
        try {
            String sn = json.getString("sn");
            String url = json.getString("code");
            params.put("sn", sn);
            params.put("code", url);

        } catch (JSONException e) {
            params = null;
            e.printStackTrace();
        }
        return params;
    }

    public void login(QrLoginCallback listener) {
        this.listener = listener;
        // For null or empty params the listener is stored but never called, because no request is
        // sent.
        if (params == null || params.isEmpty()) {
            return;
        }
        OnHttpsEventListener callback = new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int evt, Object msg) {
                if (evt == 5) {
                    String json = (String) msg;
                    handleResponse(json);
                } else if (evt == 0) {
                    notifyStatus(QrLoginCallback.STATUS_FAILED);
                }
            }
        };
        channel = new HttpsChannel(callback);
        // These puts change the map given to the constructor, so the caller's map also gains these
        // fields.
        params.put(QrRequestKeys.userNameKey, Account.getInstance().getAccountName());
        params.put(QrRequestKeys.tokenKey, Account.getInstance().getToken());
        params.put("imei", DeviceInfor.getIMEI());
        params.put("device", DeviceInfor.mModelNumber);
        // Signing runs after every field is in the map and before the post.
        BaseAccountHandler.signParams(params);
        channel.onPost(URL.appendURLParam(URL.URL_ACCOUNT_K12_QR_LOGIN), params);
    }

    public void cancel() {
        cancelled = true;
    }
}
