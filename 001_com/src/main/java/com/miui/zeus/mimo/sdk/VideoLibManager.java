/*
 * Manages the native libraries behind the ad video player, which live in a folder under the app's
 * files directory, through one lazily created shared instance. For a video ad with a URL that uses
 * the player, preloadVideoLibrary queues verification on the single scheduled thread whenever any
 * library file is missing. Verification wipes the folder, loads each library through
 * MsaDiskLruCacheProxyService, and wipes it again on the first failure. Once every file is
 * present, isVideoPlayerAvailable loads the dex and native libraries from the folder, and the
 * static librariesLoaded flag lets later calls return true without reloading. Every method first
 * defers to the patch proxy and returns its result when it reports the call supported.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.OneTrackLogger;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.cache.MsaDiskLruCacheProxyService;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;

import mimo_1011.strings.codec.StringDecoder;

public final class VideoLibManager {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Used by every log call in this class, and exposed through getTag for the anonymous preload
     * task.
     */
    private static final String tag;

    static {
        tag = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Name of the subfolder that getLibraryDir creates under Context.getFilesDir.
     */
    public static final String videoLibDirName = StringDecoder.decode(new byte[]{}, "");
    public static final String zipName = StringDecoder.decode(new byte[]{}, "");
    public static final String soName = StringDecoder.decode(new byte[]{}, "");
    public static final String configName = StringDecoder.decode(new byte[]{}, "");

    /**
     * Each of the three entries is used three ways: as the key passed to validateLibrary, as the
     * file name checked in the library folder, and, after two regex replacements, as the name
     * given to System.loadLibrary.
     */
    private static final String[] nativeLibNames = {
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")
    };

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile VideoLibManager instance;
    /**
     * Static, so one successful load covers every later check; each load attempt resets it to
     * false first, and it is set false again on failure.
     */
    private static boolean librariesLoaded = false;

    private VideoLibManager() {
    }

    /**
     * Static entry that delegates to the private verifyLibraryFiles on the given manager; the
     * preload task calls it with its enclosing instance.
     */
    public static boolean verifyLibraries(VideoLibManager manager,
                                          File libDir) {
        PatchProxyResult result = PatchProxy.proxy(
                new Object[]{manager, libDir}, null,
                changeQuickRedirect, true, 2013, new Class[]{
                        VideoLibManager.class, File.class},
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return manager.verifyLibraryFiles(libDir);
    }

    public static VideoLibManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null,
                changeQuickRedirect, true, 2004, new Class[0],
                VideoLibManager.class);
        if (result.isSupported) {
            return (VideoLibManager) result.result;
        }
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (VideoLibManager.class) {
                if (instance == null) {
                    instance = new VideoLibManager();
                }
            }
        }
        return instance;
    }

    // Clears the directory, extracts every library and clears it again if any extraction fails.
    private boolean verifyLibraryFiles(File libDir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                libDir}, this,
                changeQuickRedirect, false, 2009,
                new Class[]{File.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Starting from an empty folder means no stale or partial file from an earlier attempt
        // survives into the new set.
        FileUtils.deleteRecursively(libDir);
        boolean allValid = true;
        String[] libNames = nativeLibNames;
        int count = libNames.length;
        int index = 0;
        for (; ; ) {
            if (index >= count) {
                break;
            }
            // Stops at the first nonzero status, so the libraries after it are never attempted: if
            // the second of three returns 2, the third is skipped and allValid stays false.
            int status = validateLibrary(libNames[index]);
            if (status != 0) {
                allValid = false;
                break;
            }
            index += 1;
        }
        // Wiping after a failure leaves no full set behind, so hasAllLibraryFiles reports false
        // and the next preload retries from scratch.
        if (!allValid) {
            FileUtils.deleteRecursively(libDir);
        }
        return allValid;
    }

    public static String getTag() {
        return tag;
    }

    public boolean isVideoPlayerAvailable(BaseAdInfo adInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adInfo}, this,
                changeQuickRedirect, false, 2006, new Class[]{BaseAdInfo.class},
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A null ad, or one that does not use the player, gives false without touching the folder.
        if ((adInfo != null) && (adInfo.isUseXiaomiVideoPlayer())) {
            if (librariesLoaded) {
                return true;
            }
            File libDir = new File(getLibraryDir(SdkEnvironment.getAppContext()));
            // Missing files give false here, and this method does not queue preparation; only
            // preloadVideoLibrary does that.
            if (hasAllLibraryFiles(libDir)) {
                return loadNativeLibraries(libDir);
            }
        }
        return false;
    }

    public void preloadVideoLibrary(BaseAdInfo adInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adInfo}, this,
                changeQuickRedirect, false, 2005, new Class[]{BaseAdInfo.class},
                void.class);
        if (result.isSupported) {
            return;
        }
        if ((adInfo != null) && (adInfo.isUseXiaomiVideoPlayer())) {
            String videoUrl = adInfo.getVideoUrl();
            boolean videoAd = adInfo.isVideoAd();
            // Only video ads with a non-empty video URL need the libraries, so all others return
            // early.
            if ((TextUtils.isEmpty(videoUrl)) || (!videoAd)) {
                return;
            }
            final File libDir = new File(getLibraryDir(SdkEnvironment.getAppContext()));
            // A complete folder needs no work; preparation is queued only when at least one entry
            // is absent or is not a regular file.
            if (hasAllLibraryFiles(libDir)) {
                return;
            }
            // Because the scheduled executor has one thread, queued preparations run one after
            // another and never wipe or fill the folder at the same time. Several preloads made
            // before the first finishes each queue their own full rebuild.
            ThreadPools.scheduledExecutor.execute(new Runnable() {

                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this,
                            changeQuickRedirect, false, 2014,
                            new Class[0], void.class).isSupported) {
                        return;
                    }
                    // VideoLibManager.this is the instance that preloadVideoLibrary was called on.
                    if (VideoLibManager.verifyLibraries(VideoLibManager
                                    .this,
                            libDir)) {
                        OneTrackLogger.info(VideoLibManager.getTag(),
                                StringDecoder.decode(new byte[]{}, ""));
                    } else {
                        OneTrackLogger.debug(VideoLibManager.getTag(),
                                StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });
        }
    }

    private boolean loadNativeLibraries(File libDir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                libDir}, this,
                changeQuickRedirect, false, 2007,
                new Class[]{File.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        try {
            // Cleared first, so an exception partway through leaves the flag false even if an
            // earlier load had set it.
            librariesLoaded = false;
            // Dex code from the folder is installed into the app's class loader before any native
            // library is loaded.
            DexInstaller.loadDex(SdkEnvironment.getAppContext().getClassLoader(), libDir);
            String[] libNames = nativeLibNames;
            int count = libNames.length;
            int index = 0;
            while (index < count) {
                String libName = libNames[index];
                // System.loadLibrary takes a bare library name and resolves the platform file name
                // itself, so each stored file name is reduced by two regex replacements first.
                System.loadLibrary(libName.replaceAll(StringDecoder.decode(new byte[]{}, ""),
                        "").replaceAll(StringDecoder.decode(new byte[]{}, ""), ""));
                index += 1;
            }
            // Reached only when the dex install and every loadLibrary call have succeeded.
            librariesLoaded = true;
            OneTrackLogger.error(tag, StringDecoder.decode(new byte[]{}, ""));
            return true;
        } catch (Throwable throwable) {
            librariesLoaded = false;
            OneTrackLogger.error(tag, StringDecoder.decode(new byte[]{}, ""), throwable);
            return false;
        }
    }

    private boolean hasAllLibraryFiles(File libDir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                libDir}, this,
                changeQuickRedirect, false, 2008,
                new Class[]{File.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        boolean allPresent = true;
        String[] libNames = nativeLibNames;
        int count = libNames.length;
        int index = 0;
        for (; ; ) {
            if (index >= count) {
                break;
            }
            File libFile = new File(libDir, libNames[index]);
            // An absent entry counts as missing, and so does a directory with the library's name;
            // the first such entry ends the scan.
            if ((!libFile.exists()) || (!libFile.isFile())) {
                allPresent = false;
                break;
            }
            index += 1;
        }
        return allPresent;
    }

    private int validateLibrary(String libName) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                libName}, this,
                changeQuickRedirect, false, 2010,
                new Class[]{String.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Creates a new service object on every call. A status of 0 is treated as success, and any
        // other value is logged with its code and passed back as a failure.
        int status = new MsaDiskLruCacheProxyService(SdkEnvironment.getAppContext()).load(libName);
        if (status == 0) {
            OneTrackLogger.info(tag, StringDecoder.decode(new byte[]{}, "") + libName + StringDecoder.decode(new byte[]{}, ""));
        } else {
            OneTrackLogger.info(tag, StringDecoder.decode(new byte[]{}, "") + libName + StringDecoder.decode(new byte[]{}, "") + status);
        }
        return status;
    }

    /**
     * Compares exact text through TextUtils.equals, which accepts a null name without throwing,
     * and returns true on the first matching entry.
     */
    public boolean isLibraryName(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                name}, this,
                changeQuickRedirect, false, 2012,
                new Class[]{String.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        String[] libNames = nativeLibNames;
        int count = libNames.length;
        int index = 0;
        while (index < count) {
            if (TextUtils.equals(name, libNames[index])) {
                return true;
            }
            index += 1;
        }
        return false;
    }

    private String getLibraryDir(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                context}, this,
                changeQuickRedirect, false, 2011,
                new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The folder sits under the app's internal files directory. mkdirs is tried only when the
        // folder is absent, and the absolute path is returned whether or not creation succeeds.
        File libDir = new File(context.getFilesDir(), videoLibDirName);
        if (!libDir.exists()) {
            libDir.mkdirs();
        }
        return libDir.getAbsolutePath();
    }
}
