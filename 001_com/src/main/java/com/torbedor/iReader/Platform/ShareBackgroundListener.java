package com.torbedor.iReader.Platform;

import android.graphics.Bitmap;

/** Told the blurred picture of a share card's background. */
public interface ShareBackgroundListener {
    /**
     * PageBackground draws this bitmap in place of its plain colour.
     */
    void setBlurBitmap(Bitmap bitmap);
}
