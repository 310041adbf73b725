/*
 * Loads end-of-book recommendations for a book ID: fetch builds the bookEnd URL, issues a string
 * GET through PluginRely, and parses the response in an HTTP listener. A finished response is read
 * as a JSON envelope whose "code" must be 0; its "body" object is then mapped onto ReadEndListData
 * with fastjson. Each handled event reports through the FetchCallback given to the constructor,
 * either onSuccess with the parsed data or onError, and any other event code is ignored.
 */
package com.torbedor.iReader.read.ui.bookEnd;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEndListFetcher {
    /**
     * The book ID is appended to this prefix as given, with no encoding.
     */
    private static final String bookEndUrl = PluginRely.URL_BASE_PHP + "/zybk/api/book/bookEnd?bookId=";
    private static final String LOG_TAG = "ReadEndListFetcher";
    /**
     * May be null, in which case results are parsed and logged but reported to no one.
     */
    private FetchCallback callback;

    public ReadEndListFetcher(FetchCallback callback) {
        this.callback = callback;
    }

    public void fetch(final String bookId) {
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int eventCode, Object obj, Object... objects) {
                switch (eventCode) {
                    // finished, response as string
                    case 5:
                        String resultStr = String.valueOf(obj);
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "HTTP_EVENT_ON_FINISH_STRING" + resultStr);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            // A missing or non-numeric code defaults to -1 and takes the error
                            // branch, just as any non-zero code such as 1 does.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                // A missing "body" gives null here, which is reported as an error.
                                JSONObject bodyJsonObj = jsonObject.optJSONObject("body");
                                if (bodyJsonObj == null) {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    LOG.D(LOG_TAG, "fetcher parse data,body == null ");
                                    return;
                                }
                                // The body is turned back into a string so that fastjson can map
                                // it onto ReadEndListData.
                                ReadEndListData readEndListData = JSON.parseObject(bodyJsonObj.toString(),
                                        ReadEndListData.class);
                                if (readEndListData == null) {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    LOG.D(LOG_TAG, "fetcher parse data,data == null ");
                                    return;
                                }
                                if (callback != null) {
                                    callback.onSuccess(readEndListData);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError();
                                }
                                LOG.D(LOG_TAG, "fetcher code is " + code);
                            }
                        } catch (JSONException exception) {
                            if (callback != null) {
                                callback.onError();
                            }
                            LOG.D(LOG_TAG, "fetcher parse data exception," + exception.toString());
                        }
                        break;
                    // request failed
                    case 0:
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "HTTP_EVENT_ON_ERROR" + obj);
                        }
                        if (callback != null) {
                            callback.onError();
                        }
                        break;
                }
            }
        };

        String requestUrl = bookEndUrl + bookId;
        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "fetch:" + bookId);
        }
        // Listener events decide the outcome; fetch itself returns before any result arrives.
        PluginRely.getUrlString(false, requestUrl, pluginHttpListener, null);
    }

    /**
     * Implementations must expect either method to be called on the HTTP layer's thread, which is
     * why BookEndRecommendBookView posts to the UI thread.
     */
    public interface FetchCallback {
        void onSuccess(ReadEndListData result);

        void onError();
    }
}
