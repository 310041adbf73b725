/*
 * Keeps downloaded images on disk in a DiskLruCache under the app's cache directory, keyed by a
 * hash of their URL. One process-wide instance is created lazily from the application context. The
 * load tasks read it with getBitmap before going to the network and write the network bitmap back
 * with putBitmap. If opening the cache fails, diskCache stays null and every later get or put
 * throws inside its try block, so reads return null and writes do nothing.
 */
package com.galtedor.adsdk.comm.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.galtedor.adsdk.comm.IntentUtils;
import com.zalmevel.BitmapFactoryReplace;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageDiskCache {

    private Context context;

    private DiskLruCache diskCache;

    private ImageDiskCache(Context context) {
        this.context = context.getApplicationContext();
        diskCache = createDiskCache();
    }

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance; the first caller's context is the one kept.
     */
    private static volatile ImageDiskCache instance;

    public static ImageDiskCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageDiskCache.class) {
                if (instance == null) {
                    instance = new ImageDiskCache(context);
                }
            }
        }
        return instance;
    }

    public void putBitmap(String url,Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        String key = IntentUtils.hashKey(url);
        if(bitmap == null){
            return;
        }
        try {
            editor = diskCache.edit(key);
            // edit may return null, in which case nothing is written.
            if (editor != null) {
                outputStream = editor.newOutputStream(0);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                editor.commit();
                diskCache.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap getBitmap(String url){
        DiskLruCache.Snapshot snapShot = null;
        InputStream is = null;
        Bitmap bitmap = null;
        String key = IntentUtils.hashKey(url);
        try {
            snapShot = diskCache.get(key);
            // The snapshot only confirms that the entry exists; the bytes are then read through an
            // editor on the same key, which is committed after decoding.
            if (snapShot != null) {
                DiskLruCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    is = editor.getInputStream(0);
                    bitmap = BitmapFactoryReplace.decodeStream(is,null,new BitmapFactory.Options());
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (snapShot != null) {
                snapShot.close();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null on a miss, on a decode failure, or when the cache could not be opened.
        return bitmap;
    }

    public DiskLruCache createDiskCache() {
        try {
            File cacheDir = getCacheFile(context, "mh_ad_image_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The app's version code is passed to open, falling back to 1 when it cannot be read.
            return DiskLruCache.open(cacheDir, getVersionCode(context), 1, 94371840L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getVersionCode(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    private File getCacheFile(Context context, String uniqueName) {
        // 外部存储未挂载且可移除时使用内部缓存目录
        String path = (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable() ? context.getCacheDir() : context.getExternalCacheDir())
                .getPath();
        return new File(path + File.separator + uniqueName);
    }
}
