/*
 * Holds one process-wide ResourceCacheManager built on a FileCache in a subdirectory from
 * DirectoryUtils.getSubDirectory, with a FileDownloader as its second dependency. init creates it
 * once using double-checked locking on a volatile field, and getInstance returns null until init
 * has run.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import mimo_1011.strings.codec.StringDecoder;

public class AppCacheManager extends ResourceCacheManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static volatile AppCacheManager instance;

    private AppCacheManager(CacheStorage storage, Reporter evictionPolicy) {
        super(storage, evictionPolicy);
    }

    public static void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 2324, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        if (instance == null) {
            synchronized (AppCacheManager.class) {
                if (instance == null) {
                    // 524288000 is 500 × 1024 × 1024. Later init calls, even with a different
                    // Context, keep the first instance.
                    instance = new AppCacheManager(FileCache.open(DirectoryUtils.getSubDirectory(context, StringDecoder.decode(new byte[]{}, "")), 524288000L), new FileDownloader());
                }
            }
        }
    }

    public static AppCacheManager getInstance() {
        return instance;
    }

}
