/*
 * Each constructor only stores a Runnable in task through startGet, startPost or startMultipart,
 * and nothing touches the network until execute() submits that Runnable to the shared ThreadPool.
 * When it runs, it creates a fresh HttpExecutor, performs the request and passes the HttpResponse
 * to onSuccess for status 200 or to onFailure otherwise. For POST, form params win over a JSON
 * string because buildBody and contentType both check params first, which keeps the body and its
 * declared type consistent.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import executor.ThreadPool;

class RequestTask {

    private Runnable task;

    // 建一个 Get 或 Post 请求
    RequestTask(String method, String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // String switch matching is case-sensitive, so only the exact uppercase names select a
        // path.
        switch (method) {
            case "GET":
                startGet(url, params, headers, callback);
                break;
            case "POST":
                startPost(url, params, null, headers, callback);
                break;
        }
    }

    // 建一个 Post 请求
    RequestTask(String url, String jsonString, Map<String, String> headers, ResponseCallback callback) {
        startPost(url, null, jsonString, headers, callback);
    }

    // 建一个 Post 上传文件请求
    RequestTask(String url, File file, List<File> files, Map<String, File> uploadMaps, String filedName, String fileName, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        startMultipart(url, file, files, uploadMaps, filedName, fileName, params, headers, callback);
    }

    /**
     * Example: params {a=1} with jsonString "{}" gives "a=1" and the JSON is dropped; an empty but
     * non-null map gives an empty string, not null.
     */
    private String buildBody(Map<String, String> params, String jsonString) {
        return params != null ? encodeParams(params) : // 如果 params不为空那么这是一个key=value形式
                !TextUtils.isEmpty(jsonString) ? jsonString : null; // 如果jsonString有内容，说明是json形式请求，否则什么都没有
    }

    /**
     * Form-encodes pairs in the map's iteration order, so a space becomes + (e.g. {q=a b} gives
     * q=a+b); a null key or value makes URLEncoder throw NullPointerException.
     */
    private String encodeParams(Map<String, String> params) {
        StringBuilder encodeBuilder = new StringBuilder();
        try {
            boolean firstFlag = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (firstFlag) firstFlag = false;
                else encodeBuilder.append("&");
                encodeBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodeBuilder.append("=");
                encodeBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodeBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Uses the same precedence as buildBody, so the declared type describes the body that is
     * actually sent.
     */
    private String contentType(Map<String, String> params, String jsonString) {
        return params != null ? null : // 如果是 key=value 形式的请求，则不指定类型
                // 如果采用的是jsonString，说明是json形式的请求，返回 application/json 类型
                // 如果都没有，则不指定类型
                !TextUtils.isEmpty(jsonString) ? "application/json;charset=utf-8" : null;
    }

    // get拼接参数
    private String appendQuery(String url, Map<String, String> params) {
        if (params != null) {
            // An empty map still yields url? and the trim then removes the ?, leaving the url
            // unchanged; Uri.encode writes a space as %20, unlike the + that encodeParams
            // produces.
            String query = url + "?";
            // Keys and values are percent-encoded, like the POST body, so reserved characters such
            // as & or = stay inside their value. The trailing separator is cut off, e.g. {a=1,b=2}
            // gives url?a=1&b=2&, trimmed to url?a=1&b=2.
            for (String key : params.keySet()) query += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
            url = query.substring(0, query.length() - 1);
        }
        return url;
    }

    // 调用Get请求
    private void runGet(String url, Map params, Map headers, ResponseCallback callback) {
        HttpResponse response = new HttpExecutor().get(appendQuery(url, params), headers);
        if (response.statusCode == 200) callback.onSuccess(response);
        else callback.onFailure(response);
    }

    // 调用Post请求
    private void runPost(String url, Map params, String jsonString, Map headers, ResponseCallback callback) {
        HttpResponse response = new HttpExecutor().post(url, buildBody(params, jsonString), contentType(params, jsonString), headers);
        if (response.statusCode == 200) callback.onSuccess(response);
        else callback.onFailure(response);
    }

    private void startGet(final String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback) {
        // The lambda captures the maps by reference, so changes the caller makes to params or
        // headers before the pool runs the task show up in the request.
        task = () -> runGet(url, params, headers, callback);
    }

    private void startPost(final String url, final Map<String, String> params, final String jsonString, final Map<String, String> headers, final ResponseCallback callback) {
        task = () -> runPost(url, params, jsonString, headers, callback);
    }

    private void startMultipart(final String url, final File file, final List<File> files, final Map<String, File> uploadMaps, final String filedName, final String fileName, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback) {
        task = () -> {
            // The callback is also handed to upload itself, in addition to the final onSuccess or
            // onFailure call below.
            HttpResponse response = new HttpExecutor().upload(url, file, files, uploadMaps, filedName, fileName, params, headers, callback);
            if (response.statusCode == 200) callback.onSuccess(response);
            else callback.onFailure(response);
        };
    }

    void execute() {
        // Returns at once; the callback fires on the thread that runs the task, and calling
        // execute twice submits the same request twice.
        ThreadPool.get().submit(task);
    }
}
