package com.ap.android.trunk.sdk.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a loaded small file against the MD5 the ad gave before handing it on.
 */
final class SmallFileHelper {
    private SmallFileHelper() {
    }

    static final class SmallFileCallbackAdapter implements SmallFileLoader.Callback {
        private final String md5;
        private final SmallFileLoadListener listener;

        SmallFileCallbackAdapter(String md5, SmallFileLoadListener listener) {
            this.md5 = md5;
            this.listener = listener;
        }

        @Override
        public void onLoaded(File file) {
            // Without a listener the file is neither checked nor deleted.
            if (listener == null) {
                return;
            }
            // No expected MD5 skips the check. The comparison ignores case, so upper-case hex
            // matches too.
            if (md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(fileMd5(file))) {
                listener.success(file);
            } else {
                // A file that does not match is deleted so it is not reused, then the failure is
                // reported.
                file.delete();
                listener.failed("md5 mismatch");
            }
        }

        @Override
        public void onFailed(String reason) {
            if (listener != null) {
                listener.failed(reason);
            }
        }
    }

    static String fileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                // Reads in 8 KiB chunks, so large files are hashed without being loaded whole.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unreadable file gives "", which never matches a non-empty MD5, so the load fails.
            return "";
        }
    }
}
