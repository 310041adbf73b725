/*
 * Downloads a notification's large icon in the background and hands it to a
 * NotificationCompat.Builder and to a callback. loadIcon runs doInBackground on the image executor
 * from ExecutorHolder, and no disk cache is used. onPostExecute sets the icon on the builder and
 * then calls the callback, each step in its own try, so a failure in one does not skip the other.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galtedor.adsdk.comm.BitmapUtils;
import com.galtedor.adsdk.comm.IoUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 加载通知栏大图标的异步任务
 *
 */
public class NotificationIconTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * The builder and the callback are weak references, so the caller must keep them strongly
     * reachable until the load ends.
     */
    private final WeakReference<NotificationCompat.Builder> builderRef;
    private final WeakReference<IconCallback> listenerRef;
    private final int width;
    private final int height;

    public NotificationIconTask(IconCallback listener, NotificationCompat.Builder builder, int w, int h) {
        this.listenerRef = new WeakReference<>(listener);
        this.builderRef = new WeakReference<>(builder);
        this.width = w;
        this.height = h;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap result = null;
        try {
            String url = params[0];
            if (TextUtils.isEmpty(url)) {
                return result;
            }
            InputStream ips = IoUtils.openStream(url);
            try {
                TaskTracker.getInstance().begin();
                // Sampled decoding is used only when both sizes are non-zero; a zero in either,
                // such as width 96 with height 0, decodes the image at full size.
                if (width != 0 && height != 0) {
                    result = BitmapUtils.decodeSampled(ips, width, height);
                } else {
                    result = BitmapFactory.decodeStream(ips);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(ips);
                TaskTracker.getInstance().end();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        WeakReference<NotificationCompat.Builder> reference = builderRef;

        if (reference != null && reference.get() != null) {

            NotificationCompat.Builder builder = reference.get();
            try {
                // result may be null after an empty URL or a failed load, and it is still passed
                // to both the builder and the callback.
                builder.setLargeIcon(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (listenerRef != null && listenerRef.get() != null) {
            try {
                listenerRef.get().onBitmapReady(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void loadIcon(String url) {
        executeOnExecutor(ExecutorHolder.executor, url);
    }

    public interface IconCallback {
        public void onBitmapReady(Bitmap bitmap);
    }
}
