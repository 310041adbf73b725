/*
 * Loads bitmaps through a shared BitmapCache. Synchronous helpers decode Android resources, asset
 * or raw-resource paths and plain files; each checks the cache first and stores what it decodes.
 * The request methods resolve images asynchronously and report through an ImageListener. Sized
 * loads take their cache keys from BitmapUtils.buildKey(path, width, height), so one path at
 * different sizes is cached separately. The request chain funnels into requestImageInternal, which
 * must run on the main thread and writes fetched images back to disk on a TaskExecutor thread. As
 * a ComponentCallbacks, the loader empties the memory cache when the system reports low memory.
 */
package com.torbedor.iReader.cache;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import imagecache.BitmapCache;

/**
 * Base image loader that serves bitmaps from a memory cache, decoding resources,
 * assets and files or fetching them through {@link ZyImageLoader}.
 */
public class ImageLoaderBase implements ComponentCallbacks {

    /**
     * Shared memory cache that every load and request method reads and writes; the subclass
     * supplies it through the constructor.
     */
    protected BitmapCache imageCache;

    protected ImageLoaderBase(BitmapCache imageCache) {
        this.imageCache = imageCache;
    }

    protected boolean isCacheDisabled(String requestUrl) {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Writes the bitmap to the path given as url on a TaskExecutor thread, replacing any existing
     * file. Bitmaps with alpha are written as PNG, which keeps transparency, and the rest as JPEG,
     * both at quality 100. Empty paths and null or BitmapUtil.isRecycled bitmaps are skipped
     * before any task is queued. A failed write deletes the partial file, so no truncated image
     * stays on disk.
     */
    private void saveBitmapToFile(final String url,
                                  final Bitmap bitmap) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        if (bitmap == null || BitmapUtil.isRecycled(bitmap)) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(url);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    if (bitmap.hasAlpha()) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                } catch (Throwable t) {
                    file.delete();
                    t.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Throws IllegalStateException unless UtilTools reports the main thread; requestImageInternal
     * calls it first, so the whole request chain, including the immediate listener callback, runs
     * on the main thread.
     */
    private void checkMainThread() {
        if (!UtilTools.isInMainThread()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * Single write path into the cache: bitmaps that BitmapUtils.isInvalid flags are dropped, so
     * callers can pass a decode result without checking it first.
     */
    protected void putBitmap(String key,
                             Bitmap bitmap) {
        if (BitmapUtils.isInvalid(bitmap))
            return;
        imageCache.put(key, bitmap);
    }

    /**
     * Caches under the resource id as text, e.g. id 42 becomes key "42", and on a miss decodes
     * with default options. On an exception, or on an OutOfMemoryError after System.gc(), it
     * returns the bitmap variable as it stood when the failure happened.
     */
    protected Bitmap loadResourceBitmap(Context context,
                                        int id) {
        Bitmap bitmap = null;
        String key = null;
        try {
            key = String.valueOf(id);

            bitmap = imageCache.get(key);
            if (BitmapUtils.isInvalid(bitmap)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id, null);
                putBitmap(key, bitmap);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    /**
     * Same as loadResourceBitmap but caches under a caller-chosen key; a key that already holds a
     * valid bitmap is returned as is, whichever id it was decoded from.
     */
    protected Bitmap loadResourceBitmapWithKey(Context context,
                                               int id,
                                               String key) {
        Bitmap bitmap = null;
        try {
            bitmap = imageCache.get(key);
            if (BitmapUtils.isInvalid(bitmap)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id, null);
                putBitmap(key, bitmap);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }

        return bitmap;
    }

    /**
     * Caches under the raw fileName rather than a buildKey key. Paths starting with "/assets/" are
     * opened from the AssetManager with that 8-character prefix stripped, e.g. "/assets/bg.png"
     * opens "bg.png". "/res/raw/" paths try the class loader first and fall back to assets with
     * the 9-character prefix removed. Any other path is read as a file through loadFileBitmap at
     * 0x0, which also caches it under its own key.
     */
    protected Bitmap loadAssetBitmap(Context context,
                                     String fileName) {
        Bitmap bitmap = imageCache.get(fileName);
        if (!BitmapUtils.isInvalid(bitmap)) {
            return bitmap;
        }

        try {
            BitmapDecoder decoder = new BitmapDecoder();

            if (fileName.startsWith("/assets/")) {
                InputStream in = context.getResources().getAssets().open(fileName.substring(8));
                bitmap = decoder.decodeStream(in, Bitmap.Config.RGB_565, 0, 0);
            } else if (fileName.startsWith("/res/raw/")) {
                InputStream in = getClass().getResourceAsStream(fileName);
                if (in == null)
                    in = context.getResources().getAssets().open(fileName.substring(9));
                bitmap = decoder.decodeStream(in, Bitmap.Config.RGB_565, 0, 0);
            } else
                bitmap = loadFileBitmap(fileName, 0, 0);

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        // Reached after failures too; putBitmap discards whatever BitmapUtils.isInvalid rejects.
        putBitmap(fileName, bitmap);
        return bitmap;
    }

    /**
     * Like loadResourceBitmapWithKey, with the key and resource-id arguments in the other order.
     */
    protected Bitmap loadResourceBitmapForKey(Context context,
                                              String key,
                                              int res) {
        Bitmap bitmap = null;
        try {
            bitmap = imageCache.get(key);
            if (BitmapUtils.isInvalid(bitmap)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), res, null);
                putBitmap(key, bitmap);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }

        return bitmap;
    }

    /**
     * Sized counterpart of loadAssetBitmap, handling the same three path kinds. Width and height
     * go both to the decoder and into the cache key, so a 100x100 and a 200x200 load of one path
     * are stored as separate entries.
     */
    public Bitmap loadBitmap(Context context,
                             String fileName,
                             int width,
                             int height) {
        String key = BitmapUtils.buildKey(fileName, width, height);
        Bitmap bitmap = imageCache.get(key);
        if (!BitmapUtils.isInvalid(bitmap)) {
            return bitmap;
        }

        try {
            BitmapDecoder decoder = new BitmapDecoder();

            if (fileName.startsWith("/assets/")) {
                InputStream in = context.getResources().getAssets().open(fileName.substring(8));
                bitmap = decoder.decodeStream(in, Bitmap.Config.RGB_565, width, height);
            } else if (fileName.startsWith("/res/raw/")) {
                InputStream in = getClass().getResourceAsStream(fileName);
                if (in == null)
                    in = context.getResources().getAssets().open(fileName.substring(9));
                bitmap = decoder.decodeStream(in, Bitmap.Config.RGB_565, width, height);
            } else
                bitmap = loadFileBitmap(fileName, width, height);

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        putBitmap(key, bitmap);
        return bitmap;
    }

    /**
     * Decodes a file path as RGB_565 at the given size and caches it under buildKey(fileName,
     * width, height); when the file does not exist, decoding is skipped and null is returned.
     */
    protected Bitmap loadFileBitmap(String fileName,
                                    int width,
                                    int height) {
        String key = BitmapUtils.buildKey(fileName, width, height);
        Bitmap bitmap = imageCache.get(key);
        if (!BitmapUtils.isInvalid(bitmap)) {
            return bitmap;
        }
        File f = new File(fileName);
        if (f.exists()) {
            BitmapDecoder decoder = new BitmapDecoder();
            bitmap = decoder.decodeFile(fileName, Bitmap.Config.RGB_565, width, height);
        }
        putBitmap(key, bitmap);
        return bitmap;
    }

    /**
     * Unsized request: passes 0 for width and height, which gives the same cache key that
     * getCachedBitmap reads.
     */
    protected ImageContainer requestImage(String requestTag,
                                          String requestUrl,
                                          final ImageListener listener) {
        return requestImageWithSize(requestTag, requestUrl, listener, 0, 0);
    }

    /**
     * Fixes the bitmap config at RGB_565.
     */
    protected ImageContainer requestImageWithSize(String requestTag,
                                                  String requestUrl,
                                                  final ImageListener listener,
                                                  final int width,
                                                  final int height) {
        return requestImageWithConfig(requestTag, requestUrl, listener, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * Always passes cacheToMemory as false, so requests made through these wrappers never take the
     * local-file ImageLoadTask branch and go to ZyImageLoader.
     */
    protected ImageContainer requestImageWithConfig(String requestTag,
                                                    String requestUrl,
                                                    final ImageListener listener,
                                                    final int width,
                                                    final int height,
                                                    Bitmap.Config bmpConfig) {
        return requestImageInternal(requestTag, requestUrl, false, listener, width, height, bmpConfig);
    }

    /**
     * A valid cached bitmap is delivered at once in a filled container. Otherwise the listener
     * first receives an empty container flagged true. The image is then decoded on a TaskExecutor
     * thread if cacheToMemory is set and url is an existing file; in every other case it is
     * fetched through ZyImageLoader. The returned container is the one later checked for
     * cancellation.
     */
    protected ImageContainer requestImageInternal(String requestTag,
                                                  String requestUrl,
                                                  boolean cacheToMemory,
                                                  final ImageListener listener,
                                                  final int width,
                                                  final int height,
                                                  Bitmap.Config bmpConfig) {
        checkMainThread();

        final String url = requestUrl;
        final String cacheKey = BitmapUtils.buildKey(url, width, height);
        final String tag = requestTag;

        // Try to look up the request in the cache of remote images.
        Bitmap cachedBitmap = imageCache.get(cacheKey);

        // Substitutes a no-op listener so the callbacks below never need a null check.
        ImageListener callback = listener == null ? createEmptyListener() : listener;
        if (!BitmapUtils.isInvalid(cachedBitmap)) {
            // Cache hit: the container carries the bitmap and no listener, and onResponse is
            // called with false.
            ImageContainer container = new ImageContainer(cachedBitmap, requestTag, requestUrl, cacheKey, null);
            callback.onResponse(container, false);
            return container;
        }
        // Miss: the empty container keeps the listener and is reported with true before any
        // loading starts.
        ImageContainer container = new ImageContainer(null, requestTag, requestUrl, cacheKey, callback);
        callback.onResponse(container, true);
        // FILE.isExist treats url as a local path here; ImageLoadTask receives the loader, path,
        // key, tag and callback and finishes the load off the main thread.
        if (cacheToMemory && FILE.isExist(url)) {
            TaskExecutor.execute(new ImageLoadTask(this, url, cacheKey, requestTag, callback));
            return container;
        }

        final ImageListener realListener = callback;
        final ImageContainer pending = container;
        // Bridges ZyImageLoader results back to the caller's ImageListener, using the key, url,
        // tag and pending container captured above.
        ZyImageLoaderListener loaderListener = new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap,
                                   String requestUrl,
                                   boolean isCache) {
                // A cancelled request still stores the fetched bitmap, so a later request for the
                // same key hits the cache, but it skips the file write and the callback.
                if (pending.isCanceled()) {
                    putBitmap(cacheKey, bitmap);
                    return;
                }
                //加载成功保存到Lru cache
                putBitmap(cacheKey, bitmap);

                //保存到文件中
                saveBitmapToFile(url, bitmap);

                //返回结果到控件显示
                ImageContainer container = new ImageContainer(bitmap, tag, url, cacheKey, null);
                // Success is reported as a fresh container holding the bitmap, with isImmediate
                // false.
                realListener.onResponse(container, false);
            }

            @Override
            public void onError(Exception error,
                                String requestUrl,
                                Drawable placeholderDrawable) {
                // Errors for cancelled requests are dropped; the rest are wrapped together with
                // the url in an ErrorVolley.
                if (pending.isCanceled()) {
                    return;
                }
                ErrorVolley errorVolley = new ErrorVolley(error, url);
                realListener.onErrorResponse(errorVolley);
            }
        };
        ZyImageLoader.getInstance().get(requestTag, loaderListener, width, height, bmpConfig);

        return container;
    }

    protected void onRelease() {
    }


    protected void onImageLoaded(ImageContainer container) {
    }

    /**
     * Reads the entry that an unsized request, or a loadBitmap or loadFileBitmap call at 0x0,
     * would have stored. Keys that BitmapUtils.isInvalidKey rejects give null without touching the
     * cache.
     */
    protected Bitmap getCachedBitmap(String requestUrl) {
        Bitmap bitmap = null;
        String key = BitmapUtils.buildKey(requestUrl, 0, 0);
        if (!BitmapUtils.isInvalidKey(key)) {
            bitmap = imageCache.get(key);
        }
        return bitmap;
    }

    private ImageListener createEmptyListener() {
        return new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response,
                                   boolean isImmediate) {
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Empties the memory cache when the system is low on memory; any Throwable from the cache is
     * caught, so this callback never throws.
     */
    @Override
    public void onLowMemory() {
        try {
            if (imageCache != null) {
                imageCache.clearMemory();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Sized form of getCachedBitmap; width and height must match the ones used when loading,
     * because they are part of the key.
     */
    protected Bitmap getCachedBitmapWithSize(String requestUrl,
                                             int width,
                                             int height) {
        Bitmap bitmap = null;
        String key = BitmapUtils.buildKey(requestUrl, width, height);
        if (!BitmapUtils.isInvalidKey(key)) {
            bitmap = imageCache.get(key);
        }
        return bitmap;
    }

    public BitmapCache getImageCache() {
        return imageCache;
    }
}
