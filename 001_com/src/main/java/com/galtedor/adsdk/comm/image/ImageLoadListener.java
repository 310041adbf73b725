/*
 * Callback that receives the bitmap once an image load produced one.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;

/**
 * 图片加载结果回调
 *
 */
public interface ImageLoadListener {
    void onLoadFinish(Bitmap bitmap);
}
