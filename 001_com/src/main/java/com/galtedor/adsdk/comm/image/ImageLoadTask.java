/*
 * Loads an image for a single ImageView, reading ImageDiskCache first and the network on a miss,
 * then shapes, shows and caches it. load sets the optional shape and runs doInBackground on the
 * shared image executor. onPostExecute runs on the main thread: it notifies the listener, lays the
 * bitmap out with showBitmap and queues a disk write of the unshaped network bitmap. Cache hits
 * leave rawBitmap null, so they are never written back.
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
 * 图片加载任务，先查硬盘缓存再从网络加载
 *
 */
public class ImageLoadTask extends AsyncTask<String, Void, ImageResult> {

    public static final String LOG_TAG = GaltedorSDK.TAG + "ImageLoadTask";

    private static final Executor executor = ExecutorHub.getImageExecutor();

    /**
     * Both the view and the listener are weak references, so the caller must hold the listener
     * elsewhere or it may be gone before onPostExecute runs.
     */
    private WeakReference<ImageView> viewRef;

    private WeakReference<ImageLoadListener> listenerRef;

    private ImageShape shape = null;

    public ImageLoadTask(ImageView view, ImageLoadListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.listenerRef = new WeakReference<>(listener);
    }


    @Override
    protected ImageResult doInBackground(String... params) {
        ImageResult result = new ImageResult();
        long start = System.currentTimeMillis();
        try {
            String url = params[0];
            if (TextUtils.isEmpty(url)) {
                LogUtil.warn(LOG_TAG, "url =" + url);
                return result;
            }
            InputStream is = null;
            // 先查硬盘缓存
            ImageDiskCache imageDiskCache = ImageDiskCache.getInstance(DownloadManager.getInstance().getContext());
            Bitmap bitmap = null;
            try {
                TaskTracker.getInstance().begin();
                // The cache holds unshaped bitmaps, so the shape is applied again on every hit.
                // The end call in the finally block pairs with begin even on the early return.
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
        }
        return result;
    }

    /**
     * Circle and Round return BitmapUtils' result, with Round given a fixed second argument of 20;
     * a null shape or any other shape passes the bitmap through unchanged.
     */
    private Bitmap applyShape(Bitmap bitmap) {
        if (shape != null) {
            if (shape == ImageShape.Circle) {
                Bitmap circleBitmap = BitmapUtils.circle(bitmap);
                return circleBitmap;
            } else if (shape == ImageShape.Round) {
                Bitmap roundBitmap = BitmapUtils.round(bitmap, 20);
                return roundBitmap;
            }
        }
        return bitmap;
    }

    private void showBitmap(ImageView view, Bitmap bitmap) {
        try {
            view.setImageBitmap(bitmap);
            view.setBackground(null);
            // This divides the view's aspect ratio by the bitmap's aspect ratio.
            float radians = (float)view.getWidth()/(float)view.getHeight() / ((float)bitmap.getWidth()/(float)bitmap.getHeight());
            // Example: a 1000x500 view (ratio 2.0) with a 1600x1000 bitmap (ratio 1.6) gives 1.25,
            // so the image is fit-centred and a blurred copy fills the margins. A 500x1000 view
            // with a square bitmap gives 0.5, so the image is cropped. Values between 0.89 and
            // 1.14, or above 1.45, are stretched with FIT_XY. A zero view height makes the ratio
            // infinite or NaN, which also lands in FIT_XY.
            if (radians <= 0.89f) {
                LogUtil.info(LOG_TAG, "setImageBitmap 1");
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if ((radians > 1.14f && radians <=1.45f)){
                LogUtil.info(LOG_TAG, "setImageBitmap 2");
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The blur runs asynchronously, so the background appears after the image;
                // setBackground(null) above first clears any earlier blur.
                BlurTask task = new BlurTask(view);
                task.blur(bitmap);
            } else {
                LogUtil.info(LOG_TAG, "setImageBitmap 3");
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, "setImageBitmap Exception", e);
            // A null bitmap throws on getWidth, so this path also handles failed loads, leaving an
            // empty image and no background.
            if(view != null) {
                view.setImageBitmap(bitmap);
                view.setBackground(null);
            }
        }
    }

    @Override
    protected void onPostExecute(final ImageResult result) {
        final ImageView view = viewRef.get();
        if (view != null) {
            if (listenerRef != null) {
                ImageLoadListener listener = listenerRef.get();
                // The listener hears only of a non-null bitmap and only while the view is alive,
                // yet showBitmap is called whenever the view exists.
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
            showBitmap(view, result.bitmap);
        } else {
            LogUtil.warn(LOG_TAG, "load image onPostExecute imageview null");
        }
        //不从缓存读取才进行磁盘缓存
        if (result.rawBitmap != null) {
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
     * Each instance runs once; a second load throws, because AsyncTask allows only a single
     * execute.
     */
    public void load(String url) {
        load(url, null);
    }

    public void load(String url, ImageShape shape) {
        this.shape = shape;
        executeOnExecutor(executor, url);
    }

}
