/*
 * What BitmapRequest needs from its provider: fetching at a level, registering listeners,
 * reporting size, and receiving updates.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface BitmapSource {
    public Bitmap getBitmap(String path, float scale, int level);

    public void addListener(String path, float scale, BitmapListener listener);

    public int getWidth(String path, float scale);

    public int getHeight(String path, float scale);

    public void onBitmapUpdated(String path, float scale, boolean mainThread);
}
