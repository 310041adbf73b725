/*
 * Callback for a bitmap change at a path and scale; mainThread says how the change was raised.
 */
package app.bitmap;

interface BitmapListener {
    public void onBitmapUpdated(String path, float scale, boolean mainThread);
}
