/*
 * Owns one bitmap of a fixed width, height and config, which the constructor creates right away
 * through BitmapFactoryReplace. recycle frees the pixels and create can allocate them again at the
 * same size. The fields are public, so the synchronized getters only protect callers that go
 * through them.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.zalmevel.BitmapFactoryReplace;

import ud.ImageHolder;

public class BitmapHolder implements ImageHolder {
    public Bitmap bitmap;
    public int width;
    public int height;
    public Bitmap.Config config;

    public BitmapHolder(int width, int height, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
        create();
    }

    synchronized public int getHeight() {
        return height;
    }

    synchronized public int getWidth() {
        return width;
    }

    synchronized public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Does nothing while a bitmap exists, so repeated calls never allocate a second one.
     */
    synchronized public void create() {
        if (bitmap != null)
            return;
        bitmap = BitmapFactoryReplace.createBitmap(width, height, config);
    }

    synchronized public void recycle() {
        if (bitmap == null)
            return;
        bitmap.recycle();
        bitmap = null;
    }
}
