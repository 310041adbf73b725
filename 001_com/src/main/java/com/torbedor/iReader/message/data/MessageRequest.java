package com.torbedor.iReader.message.data;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request of the message service. The path is taken relative to the API host (URL_BASE_PHP);
 * fetch sends the parameters in the query (GET), submit sends them as a form body (POST). The
 * answer body goes to the callback as text.
 */
public class MessageRequest {

    private final String mPath;
    private final Map<String, String> mParams;

    public MessageRequest(String path, Map<String, String> params) {
        mPath = path;
        mParams = params;
    }

    private String baseUrl() {
        if (mPath != null && (mPath.startsWith("http://") || mPath.startsWith("https://"))) {
            return mPath;
        }
        return URL.URL_BASE_PHP + (mPath == null ? "" : mPath);
    }

    private String query() {
        if (mParams == null || mParams.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String join(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private HttpChannel channel(final HttpCallback<String> callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object data) {
                if (callback == null) {
                    return;
                }
                if (msgType == 5) {
                    callback.onComplete(String.valueOf(data));
                } else if (msgType == 0) {
                    callback.onFail(new Exception(data == null ? "request failed" : String.valueOf(data)));
                }
            }
        });
        return channel;
    }

    /** GET with the parameters in the query. */
    public void fetch(HttpCallback<String> callback) {
        String url = URL.appendURLParam(join(baseUrl(), query()));
        channel(callback).getUrlString(url);
    }

    /** POST with the parameters as a form body. */
    public void submit(HttpCallback<String> callback) {
        String url = URL.appendURLParam(baseUrl());
        byte[] body;
        try {
            body = query().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = new byte[0];
        }
        channel(callback).getUrlString(url, body);
    }
}
