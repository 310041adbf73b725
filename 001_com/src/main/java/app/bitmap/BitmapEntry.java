/*
 * Holds one path-and-scale slot: the current bitmap, its known size, and a set of weakly held
 * listeners. setSize can record a size before any bitmap exists, so callers can lay out ahead of
 * decoding, and setBitmap then replaces it with the real pixel size. Bitmap and size use the
 * entry's own lock, while the listener set uses a separate lock, so notifying listeners does not
 * block access to the bitmap.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashSet;

class BitmapEntry {
    /**
     * Holds the plain path, not the combined path-and-scale key.
     */
    String key;
    float scale;
    private Bitmap bitmap;
    /**
     * -1 means the size is not known yet, which is what hasSize tests for.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Weak references let listeners be collected; cleanListeners then drops the references they
     * leave behind.
     */
    private HashSet<WeakReference<BitmapListener>> listeners = new HashSet<WeakReference<BitmapListener>>();

    BitmapEntry(String path, float scale) {
        this.key = path;
        this.scale = scale;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Passing null keeps the last size, and recycle does the same, so the entry still reports its
     * dimensions after its pixels are freed.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public void addListener(BitmapListener listener) {
        synchronized (listeners) {
            // Compares by identity, so each listener object is added once; a cleared reference
            // never matches a non-null listener.
            for (WeakReference<BitmapListener> item : listeners) {
                if (item.get() == listener)
                    return;
            }
            listeners.add(new WeakReference<BitmapListener>(listener));
        }
    }

    /**
     * Callbacks run while the listener set is locked, and each receives the stored path from key.
     */
    public void notifyListeners(boolean mainThread) {
        synchronized (listeners) {
            for (WeakReference<BitmapListener> item : listeners) {
                BitmapListener listener = item.get();
                if (listener != null) {
                    listener.onBitmapUpdated(key, scale, mainThread);
                }
            }
        }
    }

    public synchronized int getHeight() {
        return height;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized void recycle() {
        if (bitmap == null)
            return;
        bitmap.recycle();
        bitmap = null;
    }

    /**
     * Rebuilds the set with only the live references and returns how many remain; BitmapManager
     * skips notifying when this returns 0.
     */
    public int cleanListeners() {
        synchronized (listeners) {
            HashSet<WeakReference<BitmapListener>> newListeners = new HashSet<WeakReference<BitmapListener>>();
            for (WeakReference<BitmapListener> item : listeners) {
                if (item.get() != null)
                    newListeners.add(item);
            }
            listeners.clear();
            listeners.addAll(newListeners);
            return listeners.size();
        }
    }

    /**
     * True only when both dimensions have been set.
     */
    public synchronized boolean hasSize() {
        return (width != -1 && height != -1);
    }
}
