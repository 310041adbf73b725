/*
 * Requests the new-user welfare task list over HTTP and reports the outcome through a
 * TaskListCallback. Each call creates a random UUID request id and records wall-clock and
 * elapsed-realtime start times. It calls onStart before the request is built and passes the same
 * three values to whichever completion callback fires. A successful reply hands over the JSON body
 * text; server codes, empty replies and parse failures go to the other callbacks.
 */
package app.newuser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.AppDebugSettings;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WelfareTaskListFetcher {
    public static String TAG = "WelfareTaskListFetcher";

    public void fetchNewUserTasks(final TaskListCallback callback){
        final long startTime = System.currentTimeMillis();
        // elapsedRealtime is monotonic, so durations measured from it are unaffected by changes to
        // the wall clock.
        final long startTimeMonotonic = SystemClock.elapsedRealtime();

        final String requestId = UUID.randomUUID().toString();
        if(callback != null) {
            callback.onStart(startTime, startTimeMonotonic,requestId);
        }
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel mAbsHttpChannel, int type, Object obj) {
                // Other event types are ignored, so only types 0 and 5 lead to a completion
                // callback.
                switch (type) {
                    case 0:
                        if(callback != null) {
                            callback.onNetworkError(startTime, startTimeMonotonic,requestId);
                        }
                        break;
                    case 5:
                        // Type 5 delivers the response text. A null or empty string is reported as
                        // a network error, not as a parse error.
                        String json = (String) obj;
                        if (StringUtil.isEmpty(json)) {
                            if(callback != null) {
                                callback.onNetworkError(startTime, startTimeMonotonic,requestId);
                            }
                        } else {
                            try {
                                JSONObject jsonObject = JSON.parseObject(json);
                                // getInteger returns an Integer. When "code" is absent, unboxing
                                // it into int throws a NullPointerException, which the catch below
                                // turns into onParseError.
                                final int code = jsonObject.getInteger("code");
                                final String msg = jsonObject.getString("msg");
                                final String body = jsonObject.getString("body");

                                // Code 0 with a non-empty body calls onSuccess, and code 0 with an
                                // empty or missing body calls onFail with code 0. Any other code
                                // calls onFail with the server's msg.
                                if(code == 0){
                                    if(!TextUtils.isEmpty(body)){
                                        if(callback != null) {
                                            callback.onSuccess(body.toString(), startTime, startTimeMonotonic,requestId);
                                        }
                                    } else {
                                        if(callback != null) {
                                            callback.onFail(code, "body 返回为null", startTime, startTimeMonotonic,requestId);
                                        }
                                    }
                                } else {
                                    if(callback != null) {
                                        callback.onFail(code, msg, startTime, startTimeMonotonic,requestId);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(callback != null) {
                                    // The result argument receives the exception message, which
                                    // can be null.
                                    callback.onParseError(e.getMessage(), startTime, startTimeMonotonic,requestId);
                                }
                            }
                        }
                        break;
                }
            }
        });

        try {
            Map<String,String> splist = new HashMap<String, String>();

            splist.put("usr", PluginRely.getUserName());

            // AppDebugSettings.env equal to 3 selects URL_BASE_WELFARE as the host; every other
            // value uses PluginRely.URL_BASE_PHP.
            String domain = AppDebugSettings.env == 3 ? URL.URL_BASE_WELFARE : PluginRely.URL_BASE_PHP;

            String sign_url = PluginRely.appendURLParam(domain + "/welfare_api/client/task/new_user_task_list");

            BaseAccountHandler.signWithServerTime(sign_url, splist);

            // The signed parameters are joined to sign_url with '&', so sign_url is expected to
            // hold a query string already after appendURLParam.
            String mURL = sign_url + "&" + Util.getUrledParamStr(splist, "usr");

            mHttpChannel.getUrlString(mURL);
            logNetwork("请求链接 ： "+mURL);
        } catch (Exception e) {
            // If building or sending the request throws, the exception is only printed, and the
            // callback has received onStart with no completion call.
            e.printStackTrace();
        }
    }

    public void logNetwork(String message){
        LOG.D(TAG,"【新人弹窗】【网络】" + message);
    }

    /**
     * Every method receives the startTime, startTimeMonotonic and requestId given to onStart, so
     * one callback can serve overlapping requests and tell them apart.
     */
    public interface TaskListCallback{
        void onSuccess(String result,long startTime,long startTimeMonotonic,String requestId);
        void onNetworkError(long startTime,long startTimeMonotonic,String requestId);
        void onFail(int code,String msg,long startTime,long startTimeMonotonic,String requestId);
        void onStart(long startTime,long startTimeMonotonic,String requestId);
        void onParseError(String result,long startTime,long startTimeMonotonic,String requestId);
    }
}
