package com.torbedor.iReader.JNI.engine;

import android.graphics.RectF;

/**
 * An image of a chapter, as the engine lists them: its id in the book and where it is drawn.
 */
public class JNIImageInfo {
    public String mImageId;
    /**
     * Both fields start null until the engine sets them.
     */
    public RectF mRect;
}
