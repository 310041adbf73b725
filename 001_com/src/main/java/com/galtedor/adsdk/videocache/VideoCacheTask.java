/*
 * Runs a video cache lookup or download on a background executor and reports the file to a
 * callback on the main thread. doInBackground returns the main-cache file if present, otherwise
 * downloads through VideoCacheManager.cacheVideo and reads the cache again; any failure becomes
 * null, which onPostExecute turns into onFail.
 */
package com.galtedor.adsdk.videocache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.StorageUtil;
import com.galtedor.adsdk.comm.executor.ExecutorHub;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class VideoCacheTask extends AsyncTask<String, Void, File> {

    public static final String LOG_TAG = GaltedorSDK.TAG + "VideoCacheTask";

    private static final Executor executor = ExecutorHub.getVideoExecutor();
    /**
     * Held weakly so a pending task does not keep the caller alive; if the callback has been
     * collected, the result is dropped without notice.
     */
    private final WeakReference<CacheCallback> callbackRef;

    private Context context;

    public VideoCacheTask(Context con, CacheCallback callback) {
        if (con != null) {
            context = con.getApplicationContext();
        }
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected File doInBackground(String... params) {
        try {
            if (context == null) {
                return null;
            }
            // Only the first parameter is read; startLoad passes exactly one URL.
            String urlStr = params[0];
            if (TextUtils.isEmpty(urlStr)) {
                return null;
            }
            File file = VideoCacheManager.getInstance(context).getCachedFile(urlStr);
            if (file != null) {
                return file;
            }
            boolean result = VideoCacheManager.getInstance(context).cacheVideo(urlStr);
            if (result) {
                file = VideoCacheManager.getInstance(context).getCachedFile(urlStr);
                if (file != null) {
                    return file;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        final CacheCallback callback = callbackRef.get();
        if (callback != null) {
            if (file != null) {
                StorageUtil.info(LOG_TAG, "finish success");
                callback.onSuccess(file);
            } else {
                callback.onFail();
                StorageUtil.info(LOG_TAG, "finish fail");
            }
        }
    }

    public void startLoad(String urlStr) {
        // Uses the shared video executor instead of AsyncTask's default one; like any AsyncTask,
        // an instance can be started only once.
        executeOnExecutor(executor, urlStr);
    }
}
