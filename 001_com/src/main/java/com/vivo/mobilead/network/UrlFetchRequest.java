/*
 * Fetches a URL and saves its response body in ResponseStore under that URL, returning whether the
 * save succeeded.
 */
package com.vivo.mobilead.network;

import com.vivo.mobilead.store.ResponseStore;

import java.util.Map;

public class UrlFetchRequest extends BaseRequest<UrlFetchRequest.Result> {

    private String url;

    /**
     * Static, so saves from all instances run one at a time.
     */
    private static byte[] lock = new byte[0];

    public UrlFetchRequest(String url, Callback listener) {
        super(1, url, listener);
        this.url = url;
    }

    @Override
    public Result parseResponse(HttpResponse response) {
        synchronized (lock) {
            Result result = new Result();
            result.valid = ResponseStore.getInstance().save(url, response.body);
            return result;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    /**
     * 返回结果集
     */
    public static class Result {
        /**
         * Holds ResponseStore's save result, passed to the listener by deliver.
         */
        public Boolean valid;
    }
}
