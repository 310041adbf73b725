package cn.soldetix.kkz;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import cn.soldetix.sdk.ApiCallbacks;
import cn.soldetix.sdk.LogUtil;
import cn.soldetix.sdk.TaskManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Calls of the browse task against {@link TaskManager#host}: the task detail and the progress
 * reports. Without a host, or when a call fails, the callback gets null / false on the main thread.
 */
public class KkzApiService {
    private static final String TAG = "KkzApiService";
    /**
     * One client for every instance, so all calls share OkHttp's connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * OkHttp calls back on its own threads. Every callback is posted through this handler so it
     * runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public void getDetail(String fr, String uid, String orderId, final ApiCallbacks.DataCallback<KkzDetailModel> callback) {
        HttpUrl url = url("detail", fr, uid, orderId);
        // With no host, or a host that does not parse, no request is sent. The callback still gets
        // null later, on the main thread.
        if (url == null) {
            post(() -> callback.onResponse(null));
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log(TAG, "detail failed: " + e);
                post(() -> callback.onResponse(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                KkzDetailModel model = null;
                // The body is closed on every path. A non-2xx status, a missing body or unreadable
                // JSON all end as a null model.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        model = gson.fromJson(body.string(), KkzDetailModel.class);
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, "detail unreadable: " + e);
                }
                final KkzDetailModel result = model;
                post(() -> callback.onResponse(result));
            }
        });
    }

    public void reportStart(String fr, String uid, String orderId, ApiCallbacks.CompletionCallback callback) {
        report(url("start", fr, uid, orderId), callback);
    }

    public void reportProgress(String fr, String uid, String orderId, int clicked, int slid, int staySeconds,
                               ApiCallbacks.CompletionCallback callback) {
        HttpUrl url = url("progress", fr, uid, orderId);
        // The counts go only onto a built URL. A null URL passes through to report(), which
        // answers false without a request.
        if (url != null) {
            url = url.newBuilder()
                    .addQueryParameter("click", String.valueOf(clicked))
                    .addQueryParameter("slide", String.valueOf(slid))
                    .addQueryParameter("stay", String.valueOf(staySeconds))
                    .build();
        }
        report(url, callback);
    }

    /** Tells the server how many seconds of the current page were left when the page was closed. */
    public void reportLeave(String fr, String uid, String orderId, int leftSeconds) {
        HttpUrl url = url("leave", fr, uid, orderId);
        if (url != null) {
            url = url.newBuilder().addQueryParameter("left", String.valueOf(leftSeconds)).build();
        }
        // There is no callback, so the outcome of the leave report is dropped.
        report(url, null);
    }

    /**
     * The callback may be null. The request is still sent, and its outcome is not passed on.
     */
    private void report(HttpUrl url, final ApiCallbacks.CompletionCallback callback) {
        if (url == null) {
            if (callback != null) {
                post(() -> callback.onComplete(false));
            }
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    post(() -> callback.onComplete(false));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                // Only the status is needed. Closing without reading the body releases the
                // connection.
                response.close();
                if (callback != null) {
                    post(() -> callback.onComplete(ok));
                }
            }
        });
    }

    /**
     * Builds the host's path plus "kkz/" and the path name, with fr, uid and orderId as query
     * parameters. For example, "progress" gives .../kkz/progress?fr=..&uid=..&orderId=...
     */
    private HttpUrl url(String path, String fr, String uid, String orderId) {
        String host = TaskManager.host;
        // The host is read on every call, so a host set after this service was created is still
        // used.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HttpUrl base = HttpUrl.parse(host);
        if (base == null) {
            return null;
        }
        return base.newBuilder()
                .addPathSegments("kkz/" + path)
                .addQueryParameter("fr", fr)
                .addQueryParameter("uid", uid)
                .addQueryParameter("orderId", orderId)
                .build();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
