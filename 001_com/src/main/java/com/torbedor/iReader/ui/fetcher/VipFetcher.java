/*
 * Requests member-page read data for a book id and an optional chapter id, and delivers a VipBean
 * to the Callback2 given at construction. fetch registers its listener on a new HttpChannel before
 * starting the GET. Message 0 reports failure, and so does any reply whose code is not 0 or whose
 * text is not JSON. A code of 0 maps the whole reply through JsonUtil into a VipBean. The listener
 * is kept for the fetcher's lifetime and may be null, in which case results are dropped.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     会员页面数据拉取
 * </p>
 */

public class VipFetcher {

    public static final String READ_URL = URL.URL_BASE_PHP + "/zybk/api/book/read";

    private Callback2 listener;

    public VipFetcher(Callback2 listener) {
        this.listener = listener;
    }

    /**
     * For example, bid 12 with a null or empty chapter id gives READ_URL?bid=12&chapterId= before
     * the common parameters are appended by URL.appendURLParam.
     */
    private String buildReadUrl(String bid, String chapterId) {
        StringBuilder url = new StringBuilder(READ_URL);
        url.append("?bid=");
        url.append(bid);
        url.append("&chapterId=");
        if (TextUtils.isEmpty(chapterId)) {
            chapterId = "";
        }
        url.append(chapterId);
        return URL.appendURLParam(url.toString());
    }

    /**
     * Any Throwable raised while mapping is caught here and yields null. So onLoadSuccess can
     * receive a null bean even when the reply's code was 0.
     */
    private VipBean parseVipBean(String json) {
        VipBean vipBean = null;
        try {
            vipBean = JsonUtil.fromJson(json, VipBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vipBean;
    }

    public void fetch(String bid, String chapterId) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msg, Object obj) {
                switch (msg) {
                    // connection error
                    case 0:
                        if (listener != null) {
                            listener.onLoadFail();
                        }
                        break;
                    // response received
                    case 5:
                        String json = (String) obj;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing code becomes -1, which counts as a failure just like any
                            // other non-zero value.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                VipBean vipBean = parseVipBean(json);
                                if (listener != null) {
                                    listener.onLoadSuccess(vipBean);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLoadFail();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onLoadFail();
                            }
                        }
                        break;
                }
            }
        });

        String url = buildReadUrl(bid, chapterId);
        httpChannel.getUrlString(url, 2, 1);
    }

    public interface Callback2 {
        /****加载成功****/
        void onLoadSuccess(VipBean vipBean);

        /****加载失败****/
        void onLoadFail();
    }
}
