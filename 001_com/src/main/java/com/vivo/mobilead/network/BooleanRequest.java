/*
 * A GET request whose parsed result is whether ResponseStore saved the response body under this
 * request's URL.
 */
package com.vivo.mobilead.network;

import com.vivo.mobilead.store.ResponseStore;

import java.util.Map;

public class BooleanRequest extends BaseRequest<Boolean>{

    private static byte[] LOCK = new byte[0];
    private String url2;

    public BooleanRequest(String url, Callback callback) {
        // 1 为 GET 请求
        super(1, url, callback);
        this.url2 = url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public Boolean parseResponse(HttpResponse response) {
        // The static lock makes saves run one at a time across all BooleanRequest instances.
        synchronized (LOCK) {
            return ResponseStore.getInstance().save(url2, response.body);
        }
    }
}
