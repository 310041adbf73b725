/*
 * Caches bitmaps on disk under a key built from a URL plus a size query parameter, and reads them
 * back. saveBitmap runs on the shared ThreadPools executor. It builds the size-tagged URL, names
 * the file after a hex digest of that URL inside an app-private subdirectory, and writes it as
 * PNG. It records and marks the URL in AppCacheManager only when the file exists afterwards.
 * loadBitmap builds its lookup key with the same appendSizeParam, so its key matches what
 * saveBitmap recorded.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapCache {

    public static void saveBitmap(final Bitmap bitmap, final String url, final int size) {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The size is part of the key, so different sizes of the same image become
                // separate cache entries.
                String tmpUrl = appendSizeParam(url, size);
                if (TextUtils.isEmpty(tmpUrl)) {
                    return;
                }

                File file;
                try {
                    file = new File(DirectoryUtils.getSubDirectory(SdkEnvironment.getAppContext(), mimo_1011.s.s.s_2.d(new byte[]{}, "")),
                            DigestUtils.stringDigestHex(tmpUrl) + mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                } catch (Exception e) {
                    // A null file makes the write below fail into its catch, and the existence
                    // check afterwards then decides cleanup.
                    file = null;
                }

                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality value of 100 for this
                    // format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }

                // The URL is registered only when a file actually landed, so a failed write leaves
                // no cache record and any leftover file is removed.
                boolean b = FileUtils.fileExists(file);
                if (b) {
                    AppCacheManager.getInstance().recordUrl(tmpUrl);
                    AppCacheManager.getInstance().markUrl(tmpUrl, true);
                } else {
                    FileUtils.deleteRecursively(file);
                }

            }
        });
    }

    public static Bitmap loadBitmap(String url, int size) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String tmpUrl = appendSizeParam(url, size);
            if (TextUtils.isEmpty(tmpUrl)) {
                return null;
            }
            // Resolves the path stored for the size-tagged key. A missing file or any exception
            // yields null rather than a stale decode.
            String fileAbsPath = AppCacheManager.getInstance().getOrLoadPath(tmpUrl, false);
            if (FileUtils.pathExists(fileAbsPath)) {
                return BitmapFactory.decodeFile(fileAbsPath, BitmapUtils.createDecodeOptions());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a url with size 200 comes back as the same URL plus one extra query parameter whose
     * value is "200". An empty url or a parse failure returns null, and both callers treat null as
     * "no key".
     */
    public static String appendSizeParam(String url, int size) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            return builder.appendQueryParameter(mimo_1011.s.s.s_2.d(new byte[]{}, ""), String.valueOf(size)).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
