/*
 * Produces a blurred copy of a bitmap off the main thread and sets it as an ImageView's
 * background. A caller builds the task with the view, then calls blur, which runs doInBackground
 * on the shared image executor. onPostExecute then applies the result on the main thread, but only
 * if the view can still be reached.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.BitmapUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.executor.ExecutorHub;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * 在后台生成模糊图并设为ImageView背景
 *
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public static final String LOG_TAG = GaltedorSDK.TAG + "ImageLoadTask";

    private static final Executor executor = ExecutorHub.getImageExecutor();

    /**
     * Held weakly so that a pending blur does not keep a detached view alive.
     */
    private WeakReference<ImageView> viewRef;

    public BlurTask(ImageView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... objects) {
        Bitmap blurBmp = null;
        try {
            Bitmap bitmap = objects[0];
            try {
                TaskTracker.getInstance().begin();
                // The second argument is fixed at 20; any exception is logged and the task yields
                // null.
                blurBmp = BitmapUtils.blur(bitmap, 20);
                return blurBmp;
            } catch (Exception e) {
                LogUtil.error(LOG_TAG, "toBlur Exception1", e);
            } finally {
                TaskTracker.getInstance().end();
            }
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, "toBlur Exception2", e);
        }
        return null;
    }

    public void blur(Bitmap bitmap) {
        executeOnExecutor(executor, bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        final ImageView view = viewRef.get();
        if (view != null) {
            LogUtil.info(LOG_TAG, "blur imageview success " + bmp);
            // This runs even when the blur failed, so bmp can be null here.
            view.setBackground(new BitmapDrawable(bmp));
        } else {
            LogUtil.info(LOG_TAG, "blur imageview null");
        }
    }
}
