/*
 * Loads one image URL and shows the same bitmap in several ImageViews. load stores the shape and
 * starts doInBackground on the shared image executor. That method looks the URL up in
 * ImageDiskCache first; on a miss it decodes the network stream and keeps the unshaped bitmap in
 * rawBitmap. onPostExecute sets the shaped bitmap on every view that can still be reached, and
 * only when rawBitmap is set it queues a disk-cache write on the work executor.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 加载一张图片并设置到多个ImageView
 *
 */
public class ImageListLoadTask extends AsyncTask<String, Void, ImageResult> {

    public static final String LOG_TAG = GaltedorSDK.TAG + "ImageListLoadTask";

    private static final Executor executor = ExecutorHub.getImageExecutor();

    /** Each view is weakly held on its own, so the task does not keep the views alive. */
    private final List<WeakReference<ImageView>> viewRefList = new ArrayList<>();

    private ImageShape shape = null;

    /**
     * A null varargs array leaves the list empty, so the task loads but shows nothing.
     */
    public ImageListLoadTask(ImageView... views) {
        if (views != null) {
            for (ImageView view : views) {
                viewRefList.add(new WeakReference<>(view));
            }
        }
    }


    @Override
    protected ImageResult doInBackground(String... params) {
        ImageResult result = new ImageResult();
        long start = System.currentTimeMillis();
        try {
            String url = params[0];
            if (TextUtils.isEmpty(url)) {
                LogUtil.warn(LOG_TAG, "url =" + url);
                // With an empty URL every result field stays null, so the views get a null bitmap
                // and nothing is cached.
                return result;
            }
            InputStream is = null;
            // 先查硬盘缓存
            ImageDiskCache imageDiskCache = ImageDiskCache.getInstance(DownloadManager.getInstance().getContext());
            Bitmap bitmap = null;
            try {
                TaskTracker.getInstance().begin();
                // A cache hit returns early with rawBitmap null, and that is what stops
                // onPostExecute from writing the entry back. The finally block still calls end,
                // which keeps TaskTracker's begin and end paired.
                bitmap = imageDiskCache.getBitmap(url);
                if(bitmap != null){
                    bitmap = applyShape(bitmap);
                    result.bitmap = bitmap;
                    LogUtil.info(LOG_TAG, "load from disk cache time=" + (System.currentTimeMillis() - start));
                    return result;
                }
            } catch (Exception e) {
                LogUtil.error(LOG_TAG, "load from disk Exception", e);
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
                LogUtil.info(LOG_TAG, "load from net cache time=" + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                LogUtil.error(LOG_TAG, "load from net Exception", e);
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
                TaskTracker.getInstance().end();
            }

        } catch (Exception e) {
            LogUtil.error(LOG_TAG, "load image Exception", e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only Circle changes the bitmap; any other shape, including Round, returns the input
     * untouched. For Circle the input bitmap is recycled once the circular copy exists.
     */
    private Bitmap applyShape(Bitmap bitmap) {
        if (shape != null && shape == ImageShape.Circle) {
            Bitmap _bitmap = BitmapUtils.circle(bitmap);
            bitmap.recycle();
            bitmap = _bitmap;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(final ImageResult result) {
        for (WeakReference<ImageView> ref : viewRefList) {
            ImageView view = ref.get();
            if (view != null) {
                view.setImageBitmap(result.bitmap);
            }
        }
        //不从缓存读取才进行磁盘缓存
        if (result.rawBitmap != null) {
            // The write runs on the work executor rather than the main thread, and it happens
            // whether or not any view is still alive.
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

    /**
     * Each instance can run only once, because AsyncTask rejects a second execute.
     */
    public void load(String url, ImageShape shape) {
        this.shape = shape;
        executeOnExecutor(executor, url);
    }
}
