/*
 * Binds one path and scale to a BitmapSource. Construction asks the source at level 1 and then
 * registers this object as a listener; size queries go to the source, and updates are passed back
 * to it. getBitmap asks at level 0, so it only reads what is already cached.
 */
package app.bitmap;

import android.graphics.Bitmap;

import ud.ImageHolder;

public class BitmapRequest implements ImageHolder, BitmapListener {
    BitmapSource source;
    String path;
    float scale;

    public BitmapRequest(BitmapSource source, String path, float scale) {
        this.source = source;
        this.path = path;
        this.scale = scale;

        // Runs before addListener; with BitmapManager, level 1 fills in the entry's size without
        // decoding.
        source.getBitmap(path, scale, 1);
        this.source.addListener(path, scale, this);
    }

    @Override
    public int getHeight() {
        return source.getHeight(path, scale);
    }

    @Override
    public int getWidth() {
        return source.getWidth(path, scale);
    }

    @Override
    public void onBitmapUpdated(String path, float scale, boolean mainThread) {
        source.onBitmapUpdated(path, scale, mainThread);
    }

    @Override
    public Bitmap getBitmap() {
        // Level 0 never starts loading, so this returns null until something else decodes the
        // bitmap.
        return source.getBitmap(path, scale, 0);
    }
}
