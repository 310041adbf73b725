/*
 * Wraps one ImageLoaderBase behind a lazily created singleton and exposes the bitmap operations
 * callers use. These cover loading resource, asset, file and network images, reading and adding
 * memory-cache entries, and switching a skin name that is folded into resource cache keys. The
 * constructor runs init once, with the app cache directory and an LRU cache, and init picks the
 * loader class by platform level. Network requests either go straight to the loader or, when a
 * view with an id is passed, keep the last request's ImageContainer in that view's tags. A repeat
 * request for the same key can then reuse its bitmap, and a replaced request is cancelled.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import imagecache.ComponentImageLoader;
import imagecache.BitmapCache;
import imagecache.ImageCacheParams;

public class VolleyLoader {

    /**
     * Created once in init. Most methods return null or do nothing while it is null.
     */
    private ImageLoaderBase imageLoader;
    /**
     * Null means no skin. getCurrSkinName turns null into an empty string.
     */
    private String skinName;
    private static VolleyLoader instance;
    /**
     * Used as the prefix for keys derived from a URL when a caller supplies no cache key.
     */
    private String cacheDir;
    public static final String CACHE_SOFT = "soft";
    public static final String CACHE_LRU = "lru";
    public final static String SUFFIX = "/assets/";
    public final static String SUFFIX_RAW = "/res/raw/";


    private VolleyLoader() {
        // The type is fixed to LRU, so the singleton's loader always gets a BitmapCache sized from
        // ImageCacheParams.
        init(PATH.getCacheDir(), CACHE_LRU);
    }

    /**
     * key=url的hashCode+subKey0+subKey1
     *
     * @param url     url
     * @param subKey0 key0
     * @param subKey1 key1
     * @return 一个key，url为空时返回空串
     */
    private String createCacheKey(String url, int subKey0, int subKey1) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The parts are joined without separators: a URL whose hashCode is -17, with subkeys 0 and
        // 0, gives "-1700".
        return String.valueOf(url.hashCode()) + subKey0 + subKey1;
    }

    public static VolleyLoader getInstance() {
        if (instance == null) {
            synchronized (VolleyLoader.class) {
                instance = new VolleyLoader();
            }
        }

        return instance;
    }

    public void pauseLoadBitmap() {

    }
    public void resumeLoadBitmap() {

    }

    public void addCache(String key, Bitmap bitmap) {
        if (BitmapUtils.isEmpty(key)) {
            return;
        }
        if (imageLoader != null) {
            imageLoader.putBitmap(key, bitmap);
        }
    }

    public Bitmap get(Context con, int resourceId) {
        if (resourceId == 0 || imageLoader == null) {
            return null;
        }
        // With a skin set, the bitmap is cached under its resource id followed by the skin name.
        // Id 5 with skin "night" uses key "5night", so one id loaded under two skins makes two
        // cache entries.
        if (BitmapUtils.isEmpty(getCurrSkinName())) {
            return imageLoader.loadResourceBitmap(con, resourceId);
        }
        return imageLoader.loadResourceBitmapWithKey(con, resourceId, resourceId + skinName);
    }

    public Bitmap getCachedBitmap(String key, int bgWidth, int bgHeight) {
        if (imageLoader == null) {
            return null;
        }
        // Delegates to the loader's size-aware lookup.
        return imageLoader.getCachedBitmapWithSize(key, bgWidth, bgHeight);
    }

    /**
     * Synchronized together with switchSkinName, so a skin set on one thread is visible to threads
     * reading through this method.
     */
    protected synchronized String getCurrSkinName() {
        return skinName == null ? "" : skinName;
    }

    public ImageLoaderBase getImageLoader() {
        return imageLoader;
    }

    public final void init(String cacheDir, String type) {
        //多次初始化重复调用是没有问题的
        if (imageLoader != null) {
            return;
        }
        this.cacheDir = cacheDir;
        BitmapCache cache = null;
        // Only the LRU type builds a cache. Any other or null type passes a null cache to the
        // loader.
        if (type != null && type.equalsIgnoreCase(CACHE_LRU)) {
            ImageCacheParams params = new ImageCacheParams.ImageCacheConfigBuilder(APP.getAppContext()).build();
            cache = new BitmapCache(params.getCacheSize());
        }

        // From API 14 the loader is a ComponentImageLoader and is registered for component
        // callbacks on the application context. onAppExit unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            imageLoader = new ComponentImageLoader(cache);
            APP.getAppContext().registerComponentCallbacks(imageLoader);
        } else {
            imageLoader = new ImageLoaderBase(cache);
        }
    }

    /**
     * A null or empty key gives false. Otherwise the result is whether imageLoader holds a bitmap for key.
     */
    public boolean isCached(String key) {
        return key != null && !key.equals("") && imageLoader.getCachedBitmap(key) != null;
    }

    public void onAppExit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only a ComponentImageLoader was registered in init, so only that kind is
            // unregistered.
            if (imageLoader != null && imageLoader instanceof ComponentImageLoader) {
                APP.getAppContext().unregisterComponentCallbacks(imageLoader);
            }
        }
    }

    public synchronized void switchSkinName(String skinName) {
        this.skinName = skinName;
    }

    public Bitmap getCachedBitmap(String key) {
        return imageLoader.getCachedBitmap(key);
    }

    /**
     * Uses the skinName passed in instead of the stored one, with the same id-plus-skin key rule
     * as the two-argument overload.
     */
    public Bitmap get(Context con, int resourceId, String skinName) {
        if (imageLoader == null) {
            return null;
        }
        if (resourceId == 0) {
            return null;
        }
        if (BitmapUtils.isEmpty(skinName)) {
            return imageLoader.loadResourceBitmap(con, resourceId);
        }
        return imageLoader.loadResourceBitmapWithKey(con, resourceId, resourceId + skinName);
    }

    public Bitmap get(Context con, String assetPath) {
        if (BitmapUtils.isEmpty(assetPath) || imageLoader == null) {
            return null;
        }
        return imageLoader.loadAssetBitmap(con, assetPath);
    }

    public Bitmap get(Context con, String path, int width, int height) {
        if (BitmapUtils.isEmpty(path) || imageLoader == null) {
            return null;
        }
        return imageLoader.loadBitmap(con, path, width, height);
    }

    public Bitmap get(String fileFullPath, int reqWidth, int reqHeight) {
        if (BitmapUtils.isEmpty(fileFullPath) || imageLoader == null) {
            return null;
        }
        return imageLoader.loadFileBitmap(fileFullPath, reqWidth, reqHeight);
    }

    /**
     * @param view
     * @param requestURL
     * @param cacheKey   为空时返回null
     * @param listener
     */
    public ImageContainer get(View view, String requestURL, String cacheKey, ImageListener listener) {
        // Delegates with both subkeys set to 0.
        return get(view, requestURL, cacheKey, listener, 0, 0);
    }

    /**
     * @param view
     * @param requestURL
     * @param cacheKey   为空时返回null
     * @param listener
     * @param subKey0    key0
     * @param subKey1    key1
     */
    public ImageContainer get(View view, String requestURL, String cacheKey, ImageListener listener, int subKey0, int subKey1) {
        if (imageLoader == null) {
            return null;
        }
        if (BitmapUtils.isEmpty(cacheKey)) {
            return null;
        }
        // Built from cacheKey and both subkeys, then compared with mTaskCacheKey of the container
        // this view recorded for its last request.
        String taskCacheKey = BitmapUtils.createCacheKey(cacheKey, subKey0, subKey1);
        // The view id doubles as the tag key for the last ImageContainer, so through this overload
        // each view tracks a single request.
        final int viewId = view.getId();
        if (viewId <= 0) {
            //view未设置id， 不能用tag来统计一个view的状态，此种情况只能要求使用者负责自我状态统计
            return get(requestURL, cacheKey, listener, subKey0, subKey1);
        } else {
            //检查view状态
            ImageContainer oldContainer = (ImageContainer) view.getTag(viewId);//从Tag获取上一次的保存凭证(ImageContainer)

            // Reuse needs both a valid bitmap in the old container and the same task key. The
            // listener is then called at once with isImmediate true, and no new request is made.
            if (oldContainer != null && !BitmapUtils.isInvalid(oldContainer.mBitmap)) {
                //已经请求到数据
                if (taskCacheKey.equals(oldContainer.mTaskCacheKey)) {
                    //复用本次
                    listener.onResponse(oldContainer, true);
                    return oldContainer;
                }
            }
            if (oldContainer != null) {//离开前的，需要取消
                oldContainer.cancelRequest();
            }
        }
        //不能复用，需要获取新数据
        ImageContainer bmContainer = imageLoader.requestImageWithSize(requestURL, cacheKey, listener, subKey0, subKey1);
        //每一次请求都要记录请求凭证
        view.setTag(viewId, bmContainer);
        // The returned container is the one just stored in the view's tag, ready for the next call
        // on this view to check.
        return bmContainer;
    }

    /**
     * @param view
     * @param requestURL
     * @param cacheKey   为空时返回null
     * @param listener
     * @param tag 与view id组合成保存凭证所用的tag key
     */
    public ImageContainer get(View view, String requestURL, String cacheKey, ImageListener listener, int subKey0, int subKey1, int tag) {
        if (imageLoader == null) {
            return null;
        }
        if (BitmapUtils.isEmpty(cacheKey)) {
            return null;
        }
        // Follows the same flow as the six-argument overload with two differences: the tag key,
        // and new requests go through requestImageInternal with a true flag and RGB_565.
        String taskCacheKey = BitmapUtils.createCacheKey(cacheKey, subKey0, subKey1);
        final int viewId = view.getId();
        if (viewId <= 0) {
            //view未设置id， 不能用tag来统计一个view的状态，此种情况只能要求使用者负责自我状态统计
            return get(requestURL, cacheKey, listener, subKey0, subKey1);
        } else {
            //检查view状态
            int tagId = viewId * (tag +1);
            // The tag key is viewId times (tag + 1). Tag 0 gives the same key as the six-argument
            // overload, and view id 7 with tag 2 gives key 21, so one view can keep a separate
            // request record for each tag.
            ImageContainer oldContainer = (ImageContainer) view.getTag(tagId);//从Tag获取上一次的保存凭证(ImageContainer)

            if (oldContainer != null && !BitmapUtils.isInvalid(oldContainer.mBitmap)) {
                //已经请求到数据
                if (taskCacheKey.equals(oldContainer.mTaskCacheKey)) {
                    //复用本次
                    listener.onResponse(oldContainer, true);
                    return oldContainer;
                }
            }
            if (oldContainer != null) {//离开前的，需要取消
                oldContainer.cancelRequest();
            }
        }
        //不能复用，需要获取新数据
        ImageContainer bmContainer = imageLoader.requestImageInternal(requestURL, cacheKey, true, listener, subKey0, subKey1, Bitmap.Config.RGB_565);
        //每一次请求都要记录请求凭证
        view.setTag(viewId * (tag +1), bmContainer);
        return bmContainer;
    }

    @Deprecated
    public ImageContainer get(final String requestURL, String cacheKey, ImageListener listener) {
        return get(requestURL, cacheKey, listener, 0, 0);
    }

    public ImageContainer get(final String requestURL, String cacheKey, ImageListener listener, Bitmap.Config config) {
        return get(requestURL, cacheKey, listener, 0, 0, config);
    }

    public ImageContainer get(final String requestURL, String cacheKey, ImageListener listener, int subKey0, int subKey1) {
        // Defaults the config to RGB_565, which stores 2 bytes per pixel and no alpha.
        return get(requestURL, cacheKey, listener, subKey0, subKey1, Bitmap.Config.RGB_565);
    }

    /**
     * cacheKey为空时，用缓存目录加上由requestURL生成的key
     */
    public ImageContainer get(final String requestURL, String cacheKey, ImageListener listener, int subKey0, int subKey1, Bitmap.Config config) {

        if (imageLoader == null) {
            return null;
        }

        if (BitmapUtils.isEmpty(cacheKey)) {
            // With subkeys 0 and 0, for example, the key is cacheDir followed by the URL's
            // hashCode digits and "00".
            cacheKey = cacheDir + createCacheKey(requestURL, subKey0, subKey1);
        }

        return imageLoader.requestImageWithConfig(
                requestURL,
                cacheKey,
                listener,
                subKey0, subKey1, config);
    }

    protected void cancelImage(ImageContainer t) {
    }
}
