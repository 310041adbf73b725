package com.torbedor.iReader.Platform;

import android.graphics.Bitmap;

/** A background that shows a (blurred) picture once it is ready. */
public interface BlurBackground {
    /**
     * Takes the picture once it is ready; until then the background shows without it.
     */
    void setBitmap(Bitmap bitmap);
}
