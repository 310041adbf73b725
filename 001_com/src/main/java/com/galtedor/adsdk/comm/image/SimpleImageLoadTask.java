/*
 * Loads an image into a single ImageView along the same disk-cache-then-network path as
 * ImageLoadTask, but sets the bitmap directly, with no scale-type choice and no blurred
 * background. load records the shape and runs doInBackground on the shared image executor.
 * onPostExecute notifies an optional listener and sets the image. When a bitmap was downloaded, it
 * also queues a disk write of the unshaped bitmap on the work executor.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.BitmapUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.IoUtils;
import com.galtedor.adsdk.comm.executor.ExecutorHub;
import com.galtedor.adsdk.download.DownloadManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * 只设置图片，不做缩放和模糊处理
 *
 */
public class SimpleImageLoadTask extends AsyncTask<String, Void, ImageResult> {

    public static final String LOG_TAG = GaltedorSDK.TAG + "ImageLoadTask";

    private static final Executor executor = ExecutorHub.getImageExecutor();

    private final WeakReference<ImageView> viewRef;

    /**
     * The one-argument constructor leaves this null, and onPostExecute then skips the listener
     * step entirely.
     */
    private WeakReference<ImageLoadListener> listenerRef;

    private ImageShape shape = null;

    public SimpleImageLoadTask(ImageView view) {
        this.viewRef = new WeakReference<>(view);
    }

    public SimpleImageLoadTask(ImageView view, ImageLoadListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ImageResult doInBackground(String... params) {
        ImageResult result = new ImageResult();
        try {
            String url = params[0];
            if (TextUtils.isEmpty(url)) {
                // An empty URL returns a result with every field null, so the view is cleared and
                // nothing is cached.
                return result;
            }
            InputStream is = null;

            ImageDiskCache imageDiskCache = ImageDiskCache.getInstance(DownloadManager.getInstance().getContext());
            Bitmap bitmap = null;
            try {
                TaskTracker.getInstance().begin();
                // A hit returns early with rawBitmap unset, so onPostExecute does not cache it
                // again; the end call in finally keeps the TaskTracker calls paired.
                bitmap = imageDiskCache.getBitmap(url);
                if(bitmap != null){
                    bitmap = applyShape(bitmap);
                    result.bitmap = bitmap;
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TaskTracker.getInstance().end();
            }
            is = IoUtils.openStream(url);
            try {
                TaskTracker.getInstance().begin();
                result.rawBitmap = BitmapFactory.decodeStream(is);
                bitmap = result.rawBitmap;
                result.url = url;
                result.bitmap = applyShape(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
                TaskTracker.getInstance().end();
            }

        } catch (Exception e) {

        }
        return result;
    }

    private Bitmap applyShape(Bitmap bitmap) {
        if (shape != null) {
            if (shape == ImageShape.Circle) {
                Bitmap circleBitmap = BitmapUtils.circle(bitmap);
                return circleBitmap;
            } else if (shape == ImageShape.Round) {
                // Round passes a fixed 100 to BitmapUtils.round, where ImageLoadTask passes 20, so
                // the same shape can look different between the two tasks.
                Bitmap roundBitmap = BitmapUtils.round(bitmap, 100);
                return roundBitmap;
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(final ImageResult result) {
        final ImageView view = viewRef.get();
        if (view != null) {
            if (listenerRef != null) {
                ImageLoadListener listener = listenerRef.get();
                // The listener is told only of a non-null bitmap, while the view is set even when
                // the bitmap is null.
                if (listener != null && result.bitmap != null) {
                    LogUtil.info(LOG_TAG, "load image onLoadFinish");
                    listener.onLoadFinish(result.bitmap);
                } else {
                    if (result.bitmap == null) {
                        LogUtil.warn(LOG_TAG, "load image resultBitmap null");
                    } else {
                        LogUtil.warn(LOG_TAG, "load image onPostExecute listener null");
                    }
                }
            }

            view.setImageBitmap(result.bitmap);
        }
        //不从缓存读取才进行磁盘缓存
        if (result.rawBitmap != null) {
            // The cache write happens even when the view is gone, and it runs off the main thread
            // on the work executor.
            ExecutorHub.getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageDiskCache imageDiskCache = ImageDiskCache.getInstance(DownloadManager.getInstance().getContext());
                        imageDiskCache.putBitmap(result.url, result.rawBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    public void load(String url) {
        load(url, null);
    }

    /**
     * Each instance runs once, because AsyncTask rejects a second execute.
     */
    public void load(String url, ImageShape shape) {
        this.shape = shape;
        executeOnExecutor(executor, url);
    }

}
