package com.ap.android.trunk.sdk.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.config.ModuleConfig;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one module file into the app's files folder, named by key and version, and checks it
 * against the config's MD5. A file already there with the right MD5 is not fetched again. The
 * listeners are told once, on the main thread, and the loader is DONE afterwards.
 */
public final class ModuleLoader {
    private static final String TAG = "Dynamic.Loader";
    private final ModuleConfig config;
    private final List<IModuleLoaderListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    /**
     * Written by the loading thread and read from others; volatile makes each change visible.
     */
    public volatile ModuleState state = ModuleState.IDLE;
    private File moduleFile;

    public ModuleLoader(ModuleConfig config) {
        this.config = config;
        this.context = com.ap.android.trunk.sdk.core.APCore.getContext();
    }

    /**
     * Only listeners added before the result is handed out are told; later ones get nothing.
     */
    public synchronized void addListener(IModuleLoaderListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Null until a load succeeds.
     */
    public File getModuleFile() {
        return moduleFile;
    }

    /**
     * Returns at once; the result arrives through the listeners.
     */
    public void load() {
        state = ModuleState.DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(context.getFilesDir(), "ap_modules");
                    if (!dir.exists() && !dir.mkdirs()) {
                        finish(false, "can not create module folder");
                        return;
                    }
                    // Key and version in the name keep each version in its own file.
                    File file = new File(dir, config.getKey() + "_" + config.getVersion() + ".jar");
                    // A file with the wrong MD5 is fetched again under the same name.
                    if (!file.exists() || !md5Matches(file)) {
                        download(config.getUrl(), file);
                    }
                    state = ModuleState.VERIFYING;
                    // Checked again after fetching, so a download with the wrong MD5 is deleted,
                    // not kept.
                    if (!md5Matches(file)) {
                        file.delete();
                        finish(false, "md5 check failed for " + config.getKey());
                        return;
                    }
                    // Set before finish so listeners told of success can read it.
                    moduleFile = file;
                    finish(true, null);
                } catch (Exception e) {
                    LogUtils.w(TAG, "load module failed", e);
                    finish(false, String.valueOf(e.getMessage()));
                }
            }
        }, "ap_module_" + config.getKey()).start();
    }

    private static void download(String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("http " + connection.getResponseCode());
            }
            // Written to a .tmp file and renamed, so the target name never holds a half-written
            // download.
            File temp = new File(target.getPath() + ".tmp");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!temp.renameTo(target)) {
                throw new IllegalStateException("can not move " + temp);
            }
        } finally {
            connection.disconnect();
        }
    }

    private boolean md5Matches(File file) throws Exception {
        String expected = config.getMd5();
        if (expected == null || expected.length() == 0) {
            return file.exists();
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte: 0x0A gives "0a"; the compare ignores case.
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(expected);
    }

    private void finish(final boolean success, final String message) {
        // Set at once on the loading thread; the listeners run later on the main thread.
        state = ModuleState.DONE;
        main.post(new Runnable() {
            @Override
            public void run() {
                List<IModuleLoaderListener> copy;
                synchronized (ModuleLoader.this) {
                    // Copied and cleared under the lock, so each listener is told once and may add
                    // listeners while being called.
                    copy = new ArrayList<>(listeners);
                    listeners.clear();
                }
                for (IModuleLoaderListener listener : copy) {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(message);
                    }
                }
            }
        });
    }
}
