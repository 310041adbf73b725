/*
 * Reports a rewarded video view to the server and passes the result to ReportCallback.
 * reportRewardVideo signs a map holding usr, then adds the video, position, coin, activity and
 * item fields, plus count=0 when zeroCount is set. The four-argument overload passes null for
 * coin, activityId and itemId. Callbacks run directly on the listener's thread with no main-thread
 * post. The returned HttpChannel is the request in flight, or null when no request was sent.
 */
package app.reading.net;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.push.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 激励视频上报
 */
public class RewardVideoReporter {

    public interface ReportCallback {
        void onSuccess(VideoReportResponseBean bean);

        void onError(int code,String msg);
    }

    /**
     * signParams runs while the map holds only usr, so id, position, coin, activityId, itemId and
     * count are added after signing.
     */
    public HttpChannel reportRewardVideo(final String id, final String position, final String coin,
                                         final String activityId, final String itemId, final boolean zeroCount, final ReportCallback callback) {
        // With no network, onError(-1, …) is called synchronously and null is returned, so callers
        // must handle a null channel.
        if (NetUtil2.isNetInvalid()) {
            if (callback != null) {
                callback.onError(-1,"网络不可用，上报失败");
            }
            return null;
        }

        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(map);
        map.put("id", id);
        map.put("position", position);
        map.put("coin", coin);
        map.put("activityId", activityId);
        map.put("itemId", itemId);
        // count is sent only for zeroCount; otherwise the key is left out of the query entirely.
        if (zeroCount) {
            map.put("count", "0");
        }

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object arg2) {
                // 5: 请求成功，0: 请求出错
                if (what == 5) {
                    String response = (String) arg2;
                    LOG.I("GZGZ_VIDEO", "上报位置:" + position + ",兑换id:" + id);
                    LOG.I("GZGZ_VIDEO", "上报结果:" + response);
                    if (!StringUtil.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (code == 0) {
                                // A code-0 response with a missing or empty body still reports
                                // success, but with a null bean.
                                VideoReportResponseBean bean = null;
                                if (body != null && body.length() > 0) {
                                    bean = JSON.parseObject(body.toString(), VideoReportResponseBean.class);
                                }
                                if (callback != null) {
                                    callback.onSuccess(bean);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(code,msg);
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors, including a failure in the fastjson mapping, are
                            // reported as code -1.
                            LOG.e(e);
                            if (callback != null) {
                                callback.onError(-1,"解析异常");
                            }
                        }
                    }else{
                        if (callback != null) {
                            callback.onError(-1,"返回结果为空");
                        }
                    }
                } else if (what == 0) {
                    if (callback != null) {
                        callback.onError(-1,"HTTP.EVENT_ON_ERROR");
                    }
                }
            }
        });
        String url = URL.URL_REWARD_VIDEO_REPORT + UrlBuilder.buildQuery(map, "usr");
        // The box id and common parameters are appended after the query built from the map.
        url = PluginRely.appendURLParamAndBoxId(url);
        httpChannel.getUrlString(url);
        return httpChannel;
    }

    /**
     * Convenience form for reports without coin, activity or item data; those three fields go into
     * the map as null.
     */
    public HttpChannel reportRewardVideo(String id, String position, boolean zeroCount, ReportCallback callback) {
        return reportRewardVideo(id,position,null,null,null,zeroCount,callback);
    }
}
