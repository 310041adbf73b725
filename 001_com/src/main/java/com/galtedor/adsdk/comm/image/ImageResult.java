/*
 * Carries a load's displayed bitmap, its unshaped network bitmap, and the URL.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;

public class ImageResult {

    public Bitmap bitmap;

    public Bitmap rawBitmap;

    public String url;

}
