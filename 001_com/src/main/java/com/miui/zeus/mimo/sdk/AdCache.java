package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

public class AdCache<T extends BaseAdInfo> {
    private static final String TAG = mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "");
    private static volatile AdCache instance;
    public static ChangeQuickRedirect changeQuickRedirect;
    private Map<T, DownloadTask2> adMap = new HashMap<>();

    private AdCache() {
    }

    public static AdCache getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2118, new Class[0],
                AdCache.class);
        if (result.isSupported) {
            return (AdCache) result.result;
        }
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache<>();
                }
            }
        }
        return instance;
    }

    public DownloadTask2 getOrCreateAd(Context context, T t, DownloadListener2 downloadListener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, t, downloadListener}, this, changeQuickRedirect,
                false, 2119, new Class[]{Context.class, BaseAdInfo.class, DownloadListener2.class}, DownloadTask2.class);
        if (result.isSupported) {
            return (DownloadTask2) result.result;
        }
        LoggingListener loggingListener = null;
        if (downloadListener != null) {
            loggingListener = new LoggingListener(downloadListener);
        }
        DownloadTask2 downloadTask2 = this.adMap.get(t);
        if (downloadTask2 == null) {
            downloadTask2 = new DownloadTask2(context);
            if (loggingListener != null) {
                downloadTask2.setListener(loggingListener);
            }
            this.adMap.put(t, downloadTask2);
        }
        if (!downloadTask2.started) {
            downloadTask2.download(t.getActionUrl(), t.getPackageName());
        }
        return downloadTask2;
    }

    public void removeAd(final T t) {
        if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 2120, new Class[]{BaseAdInfo.class},
                void.class).isSupported) {
            return;
        }
        if (t == null) {
            return;
        }
        // Deletes the downloaded file and drops the entry on the worker thread.
        ThreadPools.executor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // java.lang.Runnable
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2122, new Class[0], void.class).isSupported) {
                    return;
                }
                DownloadTask2 downloadTask2 = (DownloadTask2) AdCache.getAdMap(AdCache.this).get(t);
                if (downloadTask2 != null) {
                    FileUtils.deletePath(downloadTask2.filePath);
                    AdCache.getAdMap(AdCache.this).remove(t);
                }
            }
        });
    }

    public DownloadTask2 getAd(T t) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 2121,
                new Class[]{BaseAdInfo.class}, DownloadTask2.class);
        if (result.isSupported) {
            return (DownloadTask2) result.result;
        }
        return this.adMap.get(t);
    }

    public static class LoggingListener implements DownloadListener2 {
        public static ChangeQuickRedirect changeQuickRedirect;
        private DownloadListener2 delegate;

        public LoggingListener(DownloadListener2 downloadListener2) {
            this.delegate = downloadListener2;
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onPrepared(DownloadTask2 downloadTask2) {
            if (PatchProxy.proxy(new Object[]{downloadTask2}, this, changeQuickRedirect, false, 2123,
                    new Class[]{DownloadTask2.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
            this.delegate.onPrepared(downloadTask2);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onReady(DownloadTask2 downloadTask2) {
            if (PatchProxy.proxy(new Object[]{downloadTask2}, this, changeQuickRedirect, false, 2124,
                    new Class[]{DownloadTask2.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
            this.delegate.onReady(downloadTask2);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onProgressCode(DownloadTask2 downloadTask2, int i) {
            if (PatchProxy.proxy(new Object[]{downloadTask2, new Integer(i)}, this, changeQuickRedirect, false, 2125,
                    new Class[]{DownloadTask2.class, int.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), Integer.valueOf(i));
            this.delegate.onProgressCode(downloadTask2, i);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onFailedWithReason(DownloadTask2 downloadTask2, String str) {
            if (PatchProxy.proxy(new Object[]{downloadTask2, str}, this, changeQuickRedirect, false, 2126,
                    new Class[]{DownloadTask2.class, String.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), str);
            this.delegate.onFailedWithReason(downloadTask2, str);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onMessage(String str) {
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onStatusCode(DownloadTask2 downloadTask2, int i) {
            if (PatchProxy.proxy(new Object[]{downloadTask2, new Integer(i)}, this, changeQuickRedirect, false, 2127,
                    new Class[]{DownloadTask2.class, int.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), Integer.valueOf(i));
            this.delegate.onStatusCode(downloadTask2, i);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onInstallFailed(int i) {
            if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 2128,
                    new Class[]{int.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.error(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "") + i);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onInstallStart() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2129, new Class[0], void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onInstallSuccess() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2130, new Class[0], void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener2
        public void onEvent() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2131, new Class[0], void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static Map getAdMap(AdCache adCache) {
        return adCache.adMap;
    }
}
