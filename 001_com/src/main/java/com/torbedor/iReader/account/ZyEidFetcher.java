package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the zy eid of a user that has none: the registration endpoint answers a known user with
 * its ids, and the eid ("zyeId" in the body) is stored in the account.
 */
public class ZyEidFetcher {

    /**
     * Nothing is asked without a user name. The answer is handled only by the listener below; the
     * call itself returns nothing.
     */
    public void fetch(final String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        AccountRequestBase.appendCommonParams(params);
        BaseAccountHandler.signParams(params);
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object msgObj) {
                // Only event type 5 is parsed; every other event type is ignored and leaves the
                // account as it is.
                if (msgType != 5) {
                    return;
                }
                try {
                    // A null msgObj becomes the text "null", which fails to parse and ends in the
                    // catch below.
                    JSONObject json = new JSONObject(String.valueOf(msgObj));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        String zyEid = body.optString("zyeId");
                        // The account may have switched users while the request ran, so the eid is
                        // stored only for the same user name, and never as empty.
                        if (!TextUtils.isEmpty(zyEid) && userName.equals(Account.getInstance().getUserName())) {
                            Account.getInstance().setZyEid(zyEid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST), params);
    }
}
