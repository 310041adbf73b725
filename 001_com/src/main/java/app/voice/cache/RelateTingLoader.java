/*
 * Fetches related audio-book data for a book id from the relateTing endpoint and hands it to a
 * Callback2 as a BookBrowserAudioBean. One shared instance holds the active HttpChannel and
 * cancels the previous one each time loadRelated is called. It also records, per book id, when a
 * successful network response last arrived, so repeat requests within 30 minutes use a cache-first
 * mode. Network results are posted to the main looper, while a usable cached response is delivered
 * from inside the cache check itself.
 */
package app.voice.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RelateTingLoader {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static RelateTingLoader instance;
    private HttpChannel requestChannel;
    private HttpChannel pendingChannel;
    private Handler handler;
    /**
     * Maps a book id to the time in milliseconds of its last successful network response; created
     * on the first loadRelated call.
     */
    private ArrayMap<String, Long> requestTimes;
    private static final String relateUrl = URL.URL_BASE_PHP + "/zybk/api/book/relateTing";

    private RelateTingLoader() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static RelateTingLoader getInstance() {
        if (instance == null) {
            instance = new RelateTingLoader();
        }
        return instance;
    }

    public void loadRelated(final String bookId, final Callback2 callback) {
        // An empty id or "0" is treated as no book and produces no callback at all.
        if (TextUtils.isEmpty(bookId) || "0".equals(bookId)) {
            return;
        }
        // Starting a new load cancels the channel of the previous one held in requestChannel.
        if (requestChannel != null) requestChannel.cancel();

        int requestType;
        // The first call on this instance always uses CACHE_THEN_NET. Later calls use
        // CACHE_ELSE_NET when the same book succeeded less than 30 minutes ago, e.g. a call 20
        // minutes after success gives 1,200,000 ms < 1,800,000 ms; otherwise CACHE_THEN_NET again.
        if (requestTimes == null) {
            requestTimes = new ArrayMap();

            requestType = HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType();
        } else {
            if (requestTimes.containsKey(bookId) && System.currentTimeMillis() - requestTimes.get(bookId) < 30 * 60 * 1000) {
                requestType = HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType();//30分钟内，使用缓存
            } else {
                requestType = HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType();
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "ting");
        params.put("usr", Account.getInstance().getUserName());
        params.put("timestamp", System.currentTimeMillis() + "");
        // The params are signed after usr and timestamp are set, then encoded into the query
        // string after bookId.
        BaseAccountHandler.signParams(params);
        StringBuilder builder = new StringBuilder(relateUrl).append("?bookId=").append(bookId).append("&").append(Util.getUrledParamStr(params, "usr"));
        String url = URL.appendURLParam(builder.toString());
        requestChannel = new HttpChannel();
        requestChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventCode, Object obj) {
                // With no callback there is nothing to report, so every event is ignored.
                if (callback == null) return;
                switch (eventCode) {
                    case 0:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail();
                            }
                        });
                        break;
                    case 5:
                        String dataStr = (String) obj;
                        try {
                            JSONObject jsObj = new JSONObject(dataStr);
                            // Only code 0 counts as success; a missing code defaults to -1 and
                            // leads to onFail.
                            int code = jsObj.optInt("code", -1);
                            if (code == 0) {
                                final BookBrowserAudioBean bean = JSON.parseObject(jsObj.optString("body"), BookBrowserAudioBean.class);
                                // A code-0 response whose body parses to null triggers neither
                                // onSuccess nor onFail.
                                if (bean != null) {
                                    // The time is recorded only here, after a successful network
                                    // parse, and this entry is what enables the 30-minute
                                    // cache-first path.
                                    requestTimes.put(bookId, System.currentTimeMillis());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(bean);
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail();
                                }
                            });
                        }
                        break;
                }
            }
        });
        requestChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            // Accepts a cached response only if it has code 0 and a body with a positive numeric
            // bookId and a non-empty bookName. In that case onSuccess is called directly here
            // rather than posted to the handler, and true is returned. A non-numeric bookId raises
            // NumberFormatException and returns false, the same as a JSON error.
            @Override
            public boolean isCacheAvailable(String dataStr) {
                try {
                    JSONObject jsObj = new JSONObject(dataStr);
                    int code = jsObj.optInt("code", -1);
                    if (code == 0) {
                        BookBrowserAudioBean bean = JSON.parseObject(jsObj.optString("body"), BookBrowserAudioBean.class);
                        if (bean != null && !TextUtils.isEmpty(bean.bookId)
                                && Integer.valueOf(bean.bookId) > 0 && !StringUtil.isEmpty(bean.bookName)) {
                            if (callback != null)
                                callback.onSuccess(bean);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    return false;
                } catch (NumberFormatException e) {
                    return false;
                }
                return false;
            }
        });
        requestChannel.getUrlString(url, requestType, 1);
    }

    public interface Callback2 {
        void onSuccess(BookBrowserAudioBean bean);

        void onFail();
    }
}
