/*
 * Loads and caches bitmaps per path-and-scale entry, either on the calling thread or by queuing
 * work on a background HandlerThread. getBitmap clamps the requested level and acts on it: 0 only
 * returns what is cached, 1 only records the size, 2 also queues a byte read, 3 also queues a full
 * decode, and 4 decodes on the calling thread. Results are stored in BitmapEntry objects, and
 * listeners are told through a post to the main looper. All byte reads go through one shared
 * ByteFileCache and all decoding through one BitmapDecoder. release quits the thread and clears
 * the decoder, so no other call should follow it.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapManager {
    /**
     * Keyed by getKey(path, scale); entries are created on demand and removed only by release.
     */
    HashMap<String, BitmapEntry> bitmaps = new HashMap<String, BitmapEntry>();
    ByteFileCache cache = new ByteFileCache();
    BitmapDecoder decoder = new BitmapDecoder();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread thread;
    private int minRequests = 1;
    /**
     * Entries whose cost has been recorded; recycleAll walks this list.
     */
    private ArrayList<BitmapEntry> pending = new ArrayList<BitmapEntry>();
    /**
     * Estimated pixel bytes per entry at 4 bytes per pixel; it also ensures an entry is added to
     * pending only once.
     */
    private HashMap<BitmapEntry, Long> decodeCosts = new HashMap<BitmapEntry, Long>();
    /**
     * Stays -1 until setScreenSize is called; it is used as the target size whenever scale is -1.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    private PostHandler postHandler;
    private DecodeHandler decodeHandler;
    private CancelHandler primaryHandler;

    private CancelHandler secondaryHandler;

    /**
     * Bounds used to clamp requested levels in getBitmap.
     */
    private int maxLevel = 4;
    private int minLevel = 0;
    private boolean preloading = false;
    private int requestCount = -1;
    private boolean released = false;
    private boolean enabled = true;

    private void startThread() {
        // Started in the constructor so the looper exists before any DecodeHandler is built on it.
        thread = new HandlerThread("BitmapManager", -1);
        thread.start();
    }

    public BitmapManager() {
        startThread();
    }

    protected String getKey(String path, float scale) {
        return path + "_" + scale;
    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, no pixels are allocated and
     * outWidth and outHeight carry the size.
     */
    private BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private synchronized void cancelSecondaryHandler() {
        if (secondaryHandler == null) {
            return;
        }
        secondaryHandler.cancel(true);
        throw null;
    }

    private synchronized void cancelPrimaryHandler() {
        if (primaryHandler == null) {
            return;
        }
        primaryHandler.cancel(true);
        throw null;
    }

    /**
     * Removes queued what-0 messages, but only if a post handler exists.
     */
    private synchronized void cancelPostMessages() {
        if (postHandler == null)
            return;
        postHandler.removeMessages(0);
    }

    /**
     * When scale is -1 the screen size is passed as the target so the decoder stretches to it;
     * otherwise w and h stay 0 and the scale factor is applied. Any throwable ends in a null
     * result.
     */
    private Bitmap decodeBitmap(String path, float scale) {
        int w = 0;
        int h = 0;
        if (scale == -1) {
            synchronized (this) {
                w = screenWidth;
                h = screenHeight;
            }
        }
        Bitmap bitmap = null;
        try {
            // release sets decoder to null, so this check stops late background calls from using
            // it.
            if (decoder != null)
                bitmap = decoder.decode(path, scale, w, h, cache.getBytes(path));
        } catch (Throwable e) {

        }
        return bitmap;
    }

    private class CancelHandler extends Handler {
        public void cancel(boolean value) {
            throw null;
        }
    }

    private class PostHandler extends Handler {
    }

    /**
     * Runs on the main looper. It does nothing after release, never creates an entry, and notifies
     * only when at least one listener is still alive.
     */
    private void notifyBitmapLoaded(String path, float scale, boolean mainThread) {
        if (released) {
            return;
        }

        BitmapEntry entry = getOrCreateEntry(path, scale, false);
        if (entry == null)
            return;

        if (entry.cleanListeners() == 0)
            return;

        entry.notifyListeners(mainThread);
    }

    /**
     * Posting to the main looper means listeners run there no matter which thread did the
     * decoding.
     */
    private void postNotify(final String path, final float scale, final boolean mainThread) {
        if (released)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyBitmapLoaded(path, scale, mainThread);
            }
        });
    }

    private synchronized void clearPending() {
        cancelSecondaryHandler();
        cache.clear();
    }

    public Bitmap getBitmap(String path, float scale, int level) {
        synchronized (this) {
            // The field starts at -1, so the first call counts as 0.
            requestCount = requestCount + 1;

            // Example with minLevel 0 and maxLevel 4: level 7 becomes 4 and level -2 becomes 0.
            if (level > maxLevel)
                level = maxLevel;
            else if (level < minLevel)
                level = minLevel;

            // While preloading, requests counted below minRequests are forced to level 4 and
            // decode inline; with minRequests 1, only the first call qualifies.
            if (preloading && requestCount < minRequests)
                level = 4;
        }

        BitmapEntry entry = getOrCreateEntry(path, scale, true);
        Bitmap bitmap = entry.getBitmap();
        // A cached bitmap is returned whatever the level.
        if (bitmap != null) {
            return bitmap;
        }

        // Level 0 only looks at the cache, so it returns null here.
        if (level == 0) {
            return bitmap;
        }

        try {
            // For levels 1 to 3, when the size is unknown, this uses the screen size if scale is
            // -1, otherwise the header size times scale rounded half up. Example: a 1001x751 image
            // at 0.5f gives 501x376. If the header read fails, the exception is swallowed and the
            // entry stays without a size.
            if (level != 4 && !entry.hasSize()) {
                BitmapFactory.Options options = decodeBounds(path);
                if (scale == -1) {
                    synchronized (this) {
                        entry.setSize(screenWidth, screenHeight);
                    }
                } else {
                    entry.setSize((int) (options.outWidth * scale + 0.5f), (int) (options.outHeight * scale + 0.5f));
                }
                // Example: 501 times 376 times 4 gives 753504.
                long budget = entry.getWidth() * entry.getHeight() * 4L;
                synchronized (this) {
                    // The cost is recorded only the first time, so pending lists each entry once.
                    if (!decodeCosts.containsKey(entry)) {
                        decodeCosts.put(entry, budget);
                        pending.add(entry);
                    }
                }
            }
        } catch (Exception e) {

        }

        try {
            // Level 2 queues a byte read only and level 3 queues a full decode; any other level
            // queues nothing.
            if (level == 2) {
                enqueueDecode(entry, true);
            } else if (level == 3) {
                enqueueDecode(entry, false);
            }
        } catch (Exception e) {

        }

        // Level 4 decodes on this thread, stores the result, records the cost from the real size,
        // and posts a notification.
        if (level == 4) {
            bitmap = decodeBitmap(path, scale);
            if (bitmap != null) {
                entry.setBitmap(bitmap);
                long budget = entry.getWidth() * entry.getHeight() * 4L;

                synchronized (this) {
                    if (!decodeCosts.containsKey(entry)) {
                        decodeCosts.put(entry, budget);
                        pending.add(entry);
                    }
                }

                postNotify(path, scale, true);
            }
        }

        // Reads the entry again, so a bitmap stored by a background decode in the meantime is
        // returned.
        return entry.getBitmap();
    }

    public void addListener(String path, float scale, BitmapListener listener) {
        BitmapEntry entry = getOrCreateEntry(path, scale, true);
        entry.addListener(listener);
    }

    public synchronized void setMinRequests(int minRequests) {
        this.minRequests = minRequests;
    }

    /**
     * Example: 480x853 is stored as 480x854, which is the size BitmapDecoder always stretches to
     * rather than scaling.
     */
    public synchronized void setScreenSize(int width, int height) {
        if (width == 480 && height == 853)
            height = 854;
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Runs on the manager's thread. Each message carries a BitmapEntry in obj, and what chooses
     * between a byte read (0) and a decode (1). delay arms a single wait before the next message,
     * and wakeUp ends that wait early.
     */
    class DecodeHandler extends Handler {
        public volatile boolean cancelled = false;
        public volatile boolean waiting = false;
        private volatile long delayMs = 0;

        public DecodeHandler(Looper looper) {
            super(looper);
        }

        /**
         * Clears the flag and wakes a handler blocked in wait on this object.
         */
        public synchronized void wakeUp() {
            waiting = false;
            this.notify();
        }

        /**
         * Affects only the next message handled, since the flag is reset after one wait.
         */
        public synchronized void delay(long delayMs) {
            waiting = true;
            this.delayMs = delayMs;
        }

        /**
         * cancelled is set before waking, so the woken handler sees it and returns without
         * decoding.
         */
        public synchronized void stop(boolean cancelled) {
            this.cancelled = cancelled;
            wakeUp();
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message message) {
            if (cancelled)
                return;
            synchronized (this) {
                if (waiting) {
                    try {
                        // Waits up to delayMs on this handler's monitor; with 0, Object.wait waits
                        // until wakeUp is called.
                        this.wait(this.delayMs);
                    } catch (InterruptedException e) {

                    }
                    waiting = false;
                }
            }

            // Checked again because stop may have been called during the wait.
            if (cancelled)
                return;

            BitmapEntry entry = (BitmapEntry) message.obj;
            // Skips entries that already have a bitmap, for example one decoded inline at level 4.
            if (entry.getBitmap() != null)
                return;

            if (message.what == 0) {
                // The bytes are discarded; this only fills the shared cache so a later decode does
                // not need to read the file.
                cache.getBytes(entry.key);
            } else {
                Bitmap bitmap = decodeBitmap(entry.key, entry.scale);
                if (bitmap != null) {
                    // A decode that finishes after stop is recycled instead of stored, and no
                    // notification is sent.
                    if (!cancelled) {
                        entry.setBitmap(bitmap);
                    } else {
                        bitmap.recycle();
                        return;
                    }
                    postNotify(entry.key, entry.scale, true);
                }
            }
        }
    }

    /**
     * Creates the handler lazily on the manager thread's looper. The hasMessages check, keyed by
     * entry, keeps at most one queued message per entry and kind.
     */
    private synchronized void enqueueDecode(BitmapEntry entry, boolean bytesOnly) {
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(thread.getLooper());
        }

        if (!enabled)
            return;

        // what 0 only reads the file bytes, what 1 decodes the bitmap
        if (decodeHandler.hasMessages(bytesOnly ? 0 : 1, entry))
            return;

        Message msg = decodeHandler.obtainMessage(bytesOnly ? 0 : 1, entry);
        decodeHandler.sendMessage(msg);
    }

    /**
     * With create false, unknown keys return null, which lets notifyBitmapLoaded avoid adding
     * entries.
     */
    private synchronized BitmapEntry getOrCreateEntry(String path, float scale, boolean create) {
        String key = getKey(path, scale);
        BitmapEntry entry = bitmaps.get(key);
        if (create && entry == null) {
            entry = new BitmapEntry(path, scale);
            bitmaps.put(key, entry);
        }
        return entry;
    }

    /**
     * Creates the handler if needed, so the delay applies even before the first queued decode.
     */
    public synchronized void setDecodeDelay(long delay) {
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(thread.getLooper());
        }
        decodeHandler.delay(delay);
    }

    public synchronized void wakeDecoder() {
        if (decodeHandler == null)
            return;
        decodeHandler.wakeUp();
    }

    public synchronized BitmapEntry getEntry(String path, float scale) {
        String key = getKey(path, scale);
        return bitmaps.get(key);
    }

    /**
     * Order matters: stop the decoder first so no new bitmaps get stored, recycle what exists,
     * then quit the thread and clear state. The released flag also blocks later notifications.
     */
    public synchronized void release() {
        released = true;
        stopDecodeHandler();
        recycleAll();
        clearPending();

        thread.quit();

        cancelPostMessages();
        bitmaps.clear();
        cache.clear();
        decoder = null;
        pending.clear();
        decodeCosts.clear();
    }

    /**
     * Recycles each entry in pending and posts a notification with mainThread false. Only entries
     * that recorded a cost are in pending, so others keep their bitmaps.
     */
    public synchronized void recycleAll() {
        cancelPrimaryHandler();
        for (int i = 0; i < pending.size(); i++) {
            BitmapEntry entry = pending.get(i);
            entry.recycle();
            postNotify(entry.key, entry.scale, false);
        }
    }

    /**
     * Stops with cancelled true, then drops the handler so the next enqueueDecode builds a fresh
     * one.
     */
    public synchronized void stopDecodeHandler() {
        if (decodeHandler == null)
            return;
        decodeHandler.stop(true);
        decodeHandler = null;
    }
}
