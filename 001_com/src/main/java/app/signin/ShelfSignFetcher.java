/*
 * Fetches the shelf sign-in data over HTTP and turns the JSON reply into a SignInfo.
 * requestSignData builds the query and starts the request. Both a cached reply (through the cache
 * listener) and a live reply (event 5) go through handleResponse, so one request can reach the
 * data listener from either path. A successful reply replaces signData and goes to the most recent
 * listener, while other codes show the server message unless the code is 53001. getSignData
 * returns the last parsed value.
 */
package app.signin;

import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.sign.ShelfSignHelper;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfSignFetcher {
    private final static String TAG = "ShelfSignFetcher";
    /**
     * Replaced on each requestSignData call, so a reply to an older request goes to the newest
     * listener.
     */
    private SignDataListener listener;
    /**
     * Cached text is parsed the same way as a network reply, and the method returns true whatever
     * the parse outcome.
     */
    private OnHttpCacheAvailableListener cacheListener = new OnHttpCacheAvailableListener() {
        @Override
        public boolean isCacheAvailable(String resultStr) {
            handleResponse(resultStr);
            return true;
        }
    };
    /**
     * Starts as an empty SignInfo, so getSignData does not return null before the first reply.
     */
    private SignInfo signData = new SignInfo();

    private void handleResponse(String rs) {
        try {
            JSONObject jo = new JSONObject(rs);
            String code = jo.optString("code");
            String msg = jo.optString("msg");
            // Only code "0" counts as success. Any exception during parsing is logged, and the
            // previous signData is kept.
            if ("0".equals(code)) {
                JSONObject body = jo.getJSONObject("body");
                if (body != null) {
                    signData = parseSignData(body);
                    if (listener != null)
                        listener.onSignDataLoaded(signData);
                }
            } else if (!"53001".equals(code)) {
                APP.showToast(msg);
            }
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * "sign", "read" and read.time are read with get methods, which throw when missing and abort
     * the whole parse. The other fields use opt methods and fall back to 0, an empty string or
     * null. Example: isSigned 1 gives signed true, and any other value or a missing one gives
     * false.
     */
    private SignInfo parseSignData(JSONObject body) throws JSONException {
        JSONObject sign = body.getJSONObject("sign");
        String buttonNameNew = body.optString("buttonNameNew");
        int isSigned = sign.optInt("isSigned");
        String desc = sign.optString("desc");
        String desc2 = sign.optString("desc2");
        String url = sign.optString("url");
        int status = sign.optInt("status");
        int jumpType = sign.optInt("jumpType");
        int unclaimedCoin = body.optInt("unclaimedCoin");
        JSONObject read = body.getJSONObject("read");
        int readTime = read.getInt("time");
        JSONObject gold = body.optJSONObject("gold");

        SignInfo s = new SignInfo();
        s.buttonName = buttonNameNew;
        s.signed = (isSigned == 1);
        s.desc = desc;
        s.url = url;
        s.readTime = readTime;
        s.desc2 = desc2;
        s.status = status;
        s.jumpType = jumpType;
        s.unclaimedCoin = unclaimedCoin;
        // The gold block is copied only when it is present and not empty; otherwise the gold
        // fields keep SignInfo's defaults.
        if (gold != null && gold.length() > 0) {
            int isShow = gold.optInt("isShow");
            int goldAmount = gold.optInt("goldAmount");
            String goldAmountText = gold.optString("goldAmountText");
            String goldText = gold.optString("goldText");
            String goldUrl = gold.optString("url");
            s.goldShow = (isShow == 1);
            s.goldAmount = goldAmount;
            s.goldAmountText = goldAmountText;
            s.goldText = goldText;
            s.goldUrl = goldUrl;
        }
        JSONArray arr = body.optJSONArray("button");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                SignInfo.SignButton sb = s.new SignButton();
                // Each button element must be a JSON object; anything else throws, and
                // handleResponse catches the exception.
                JSONObject o = (JSONObject) arr.get(i);
                sb.num = o.optString("num");
                sb.type = o.optString("type");
                sb.name = o.optString("name");
                s.buttons.add(sb);
            }
        }
        return s;
    }

    /**
     * Builds the query from the user name, the extras added by BaseAccountHandler.signParams, an
     * optional needGold=1, and the device ZID as aaid. It then sets the cache listener and
     * fetches. The type argument is 2 normally and 11 when fromPending. The last argument is the
     * hash of today's date, so it changes from day to day.
     */
    public void requestSignData(SignDataListener signDataListener, boolean fromPending) {
        HttpChannel ch = new HttpChannel();
        ch.enableGZip();
        listener = signDataListener;
        Map<String, String> map = new HashMap<String, String>();
        // This local variable hides the field; the field keeps the data listener.
        OnHttpEventListener listener = new SignHttpListener();
        ch.setOnHttpEventListener(listener);
        map.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(map);
        // Parameters appended after this line are not in the map given to signParams.
        String param = Util.getUrledParamStr(map);
        if (DeviceUtil.shouldRequestGold()) {
            param += "&needGold=1";
        }
        param += "&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext());
        ch.setOnHttpCacheAvailableListener(cacheListener);
        int type = 2;
        if (fromPending) {
            type = 11;
        }
        ch.getUrlString(URL.appendURLParamNoSign(URL.URL_SIGN_DATA + param), type, ShelfSignHelper.getTodayDate().hashCode());
    }

    private class SignHttpListener implements OnHttpEventListener {
        @Override
        public void onHttpEvent(AbsHttpChannel httpChannel, int WHAT, Object data) {
            // Only events 0 and 5 are handled: 0 is just logged, and 5 carries the response
            // string.
            switch (WHAT) {
                case 0:
                    LOG.D("readTimeHelper", "request  HTTP.EVENT_ON_ERROR  ");
                    break;
                case 5:
                    if (data != null) {
                        String result = (String) data;
                        LOG.D("readTimeHelper", "request  :  " + result);
                        handleResponse(result);
                    } else
                        LOG.D("readTimeHelper", "request  ok  data is null  ");
                    break;
            }
        }
    }

    /**
     * May still be the initial empty value.
     */
    public SignInfo getSignData() {
        return signData;
    }
}
