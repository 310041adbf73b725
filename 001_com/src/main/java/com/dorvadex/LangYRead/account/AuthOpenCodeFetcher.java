package com.dorvadex.LangYRead.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Each instance serves one request: responseReady is never reset, so a second fetchAuthCode call
 * on the same instance returns at once with the earlier result.
 */
public class AuthOpenCodeFetcher {

    AuthCallback requestHelper;

    Object lock = new Object();
    boolean responseReady;
    String authorizationCode;
    HttpChannel httpClient;
    int responseCode;

    class RequestKeys {
        static final String APP_ID = "app_id";
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String PACKAGE_NAME = "package_name";
        static final String TIMESTAMP = "timestamp";
        static final String PACKAGE_HASH = "package_hash";
        static final String SIGN = "sign";
    }

    class ResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String AUTHORIZATION_CODE = "authorization_code";
    }

    private void signalDone() {
        synchronized (lock) {
            responseReady = true;
            lock.notifyAll();
        }
    }

    /**
     * 附带签名的数据
     */
    protected Map<String, String> buildSignedParams(String appId) {
        // A TreeMap keeps the keys sorted, which the sorted parameter string fed to the signature
        // relies on.
        SortedMap<String, String> paramMap = new TreeMap<String, String>();

        String sessionId = AccountManager.getInstance().getSessionId();
        String timeStamp = String.valueOf(System.currentTimeMillis());

        paramMap.put(RequestKeys.USER_NAME, AccountManager.getInstance().getUserName());
        paramMap.put(RequestKeys.SESSION_ID, sessionId);
        paramMap.put(RequestKeys.TIMESTAMP, timeStamp);
        paramMap.put(RequestKeys.APP_ID, appId);

        String sortedParams = Util.getSortedParamStr(paramMap);

        // The sign covers only the four entries put before it, and is added to the map only after
        // signing, so it never signs itself.
        String sign = AccountManager.getInstance().signParams(sortedParams);

        paramMap.put(RequestKeys.SIGN, sign);
        return paramMap;
    }

    /**
     * 获取授权码
     */
    public String fetchAuthCode(String appId, String password, String signType) {
        Map<String, String> postMap = buildSignedParams(appId);

        // 网络请求
        new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    // On event 0 the wait is released without a code, so fetchAuthCode returns
                    // null.
                    case 0:
                        signalDone();
                        break;
                    // Event 5 carries the response text; it is parsed before signalDone so
                    // authorizationCode is set before the waiting thread wakes.
                    case 5:
                        parseResponse((String) obj);
                        signalDone();
                        break;
                }
            }
        }).postParams(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), postMap);


        // 阻塞等待
        synchronized (lock) {
            // Checking the flag under the lock covers a callback that finished before this block;
            // otherwise wait would block forever. There is no timeout, so a request that never
            // raises event 0 or 5 blocks the caller indefinitely. The password and signType
            // arguments are not used.
            if (!responseReady) {
                try {
                    // On interrupt the method returns whatever authorizationCode holds, possibly
                    // null, and the interrupt status is not restored.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return authorizationCode;
    }

    /**
     * 解析响应，成功时保存授权码
     *
     * @return 是否成功
     */
    protected boolean parseResponse(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            responseCode = jobj.getInt(ResponseKeys.CODE);
            // Only code 0 stores the authorization code; any other code, or a parse error, leaves
            // it unchanged and returns false.
            if (responseCode == 0) {
                authorizationCode = jobj.getJSONObject(ResponseKeys.BODY).getString(ResponseKeys.AUTHORIZATION_CODE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
