/*
 * Extends BitmapManager with one shared BitmapRequest per key, a set of owned BitmapHolders, and
 * forwarding of updates to an ImageLoadHost. getRequest loads at the given level, then returns the
 * request for that path and scale, creating it on first use. Updates with mainThread true reach
 * the host's image listener. recycleAll also frees each holder, and release drops the requests and
 * the host.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import xd.ImageLoadHost;

public class CachingBitmapManager extends BitmapManager implements BitmapListener, BitmapSource {
    private HashSet<BitmapHolder> holders = new HashSet<BitmapHolder>();
    private HashMap<String, BitmapRequest> requests = new HashMap<String, BitmapRequest>();
    private ImageLoadHost requestQueue;

    public BitmapHolder createHolder(int width, int height, Bitmap.Config config) {
        BitmapHolder holder = new BitmapHolder(width, height, config);
        holders.add(holder);
        return holder;
    }

    public void setRequestQueue(ImageLoadHost queue) {
        requestQueue = queue;
    }

    /**
     * Example: two calls with "/a.png" and 1.0f return the same BitmapRequest; only the first
     * builds it, which asks at level 1 and adds it as a listener.
     */
    synchronized public BitmapRequest getRequest(String path, float scale, int level) {
        this.getBitmap(path, scale, level);
        String key = this.getKey(path, scale);
        BitmapRequest request = requests.get(key);
        if (request == null) {
            request = new BitmapRequest(this, path, scale);
            requests.put(key, request);
        }
        return request;
    }

    @Override
    public int getHeight(String path, float scale) {
        // getEntry returns null for keys never requested, so call this only after getRequest or
        // getBitmap for the same path and scale.
        return getEntry(path, scale).getHeight();
    }

    @Override
    public void onBitmapUpdated(String path, float scale, boolean mainThread) {
        // Recycle notifications arrive with mainThread false and are ignored here.
        if (!mainThread)
            return;
        try {
            String key = getKey(path, scale);
            BitmapRequest request = requests.get(key);
            if (request == null)
                return;
            // Any exception on the way, including one from an unset host, is swallowed.
            requestQueue.getImageListener().onImageLoaded(request);
        } catch (Exception e) {

        }
    }

    @Override
    public int getWidth(String path, float scale) {
        return getEntry(path, scale).getWidth();
    }

    @Override
    synchronized public void release() {
        super.release();

        requests = null;
        requestQueue = null;
    }

    @Override
    public void recycleAll() {
        // Holders are recycled first, then the base class recycles its pending entries.
        Iterator<BitmapHolder> it = holders.iterator();
        while (it.hasNext()) {
            it.next().recycle();
        }
        super.recycleAll();
    }
}
