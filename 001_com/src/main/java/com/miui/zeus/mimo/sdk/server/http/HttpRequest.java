package com.miui.zeus.mimo.sdk.server.http;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ApiResult;
import com.miui.zeus.mimo.sdk.LoadError;
import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** An HTTP request of the SDK: address, headers, method and body. */
public class HttpRequest {
    private final URL url;
    private final Map<String, String> headers;
    private final boolean get;
    private String body;

    private HttpRequest(URL url, Map<String, String> headers, boolean get) {
        this.url = url;
        // A null header map becomes an empty one, so getHeaders never returns null.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.get = get;
    }

    /** The request for this address; fails if the address is empty or malformed. */
    public static ApiResult<HttpRequest> create(String url, Map<String, String> headers, boolean get) {
        try {
            // A null or empty address is rejected here, and its text becomes the exception
            // message.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException(String.valueOf(url));
            }
            return ApiResult.success(new HttpRequest(new URL(url), headers, get));
        } catch (Exception e) {
            return ApiResult.failure(Error.UNKNOWN, new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_BUILD_HTTP_REQUEST, null, e));
        }
    }

    public URL getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isGet() {
        return get;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns this so the body can be set in the same expression; the body stays null unless set.
     */
    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }
}
