/*
 * Builds signed parameter maps for a watch-video reward order and sends them, reporting through
 * WatchRewardCallback. buildParams signs usr and videoId and then adds the book, chapter and type
 * fields. buildSaveParams also adds the save_assets flag. requestWatchReward adds the URL-encoded
 * map to the endpoint. On code 0 it passes the raw response string to onSuccess, and it shows the
 * server message as a toast for other codes. Callbacks run on the listener's thread.
 */
package app.reading.net;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 看视频领奖励请求
 */
public class WatchRewardRequester {

    public interface WatchRewardCallback {
        void onSuccess(Object orderBean);

        void onLoadFail();
    }

    /**
     * signParams sees only usr and videoId; bid, cid, isTing and bookType are added afterwards.
     * The int arguments are turned into strings, with freeType sent under the isTing key.
     */
    public static Map<String, String> buildParams(String videoId, String bookId, int chapterId, int freeType, int bookType) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("videoId", videoId);
        BaseAccountHandler.signParams(params);
        params.put("bid", bookId);
        params.put("cid", String.valueOf(chapterId));
        params.put("isTing", String.valueOf(freeType));
        params.put("bookType", String.valueOf(bookType));
        return params;
    }

    /**
     *
     * @param saveAssets 是否将买来的免费章节先保存在账户
     */
    public static Map<String, String> buildSaveParams(String videoId, String bookId, int chapterId, int freeType, int bookType,
                                               boolean saveAssets) {
        Map<String, String> params = buildParams(videoId, bookId, chapterId, freeType, bookType);
        // The flag is encoded as "1" or "0" and added to the already signed map.
        params.put("save_assets", saveAssets ? "1" : "0");
        return params;
    }

    public void requestWatchReward(Map<String, String> params,
                                   final WatchRewardCallback callback) {
        HttpChannel httpChannel = new HttpChannel();
        String url = URL.URL_ORDER_WATCHEN;
        // The common parameters are appended without signing, and the caller's map follows them,
        // URL-encoded.
        url = URL.appendURLParamNoSign(url) + "&" + Util.getUrledParamStr(params);
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object o) {
                // 0: 请求出错，5: 请求成功
                if (what == 0) {
                    LOG.I("GZGZ_Video"," requestWatchReward  HTTP.EVENT_ON_ERROR ");
                    if (callback != null) {
                        callback.onLoadFail();
                    }
                } else if (what == 5) {
                    // A null or non-String payload is ignored, and no callback runs.
                    if (o != null && o instanceof String) {
                        try {
                            String result = (String) o;
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                if (callback != null) {
                                    // onSuccess receives the raw response string, not the parsed
                                    // JSON object.
                                    callback.onSuccess(o);
                                }
                            } else {
                                // A non-zero code only shows the server's msg as a toast; neither
                                // callback runs.
                                APP.showToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged, and onLoadFail is not called.
                            LOG.e(e);
                        }
                    }
                }
            }
        });
        httpChannel.getUrlString(url);
    }
}
