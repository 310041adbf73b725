/*
 * Holds one cache object per key string in a shared static map, and measures directory sizes by
 * walking them recursively. The upload directory stays null until init supplies an AppConfig.
 */
package cloud.zallario;

import app.config.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudUploadCache {

    public final Map<String, Boolean> flags = new HashMap<>();
    public AppConfig config;
    public volatile File uploadDir;

    /**
     * Sums file lengths through all subdirectories; listFiles returns null when the path is not a
     * readable directory, so that case counts as 0.
     */
    public static long directorySize(File path) {
        File[] files = path.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            long fileSize = 0;
            if (file.isDirectory()) {
                fileSize = directorySize(file);
            } else {
                fileSize = file.length();
            }
            size += fileSize;
        }
        return size;
    }

    public static CloudUploadCache getInstance(String file) {
        CloudUploadCache uploader = instances.get(file);
        if (uploader == null) {
            uploader = new CloudUploadCache();
            instances.put(file, uploader);
        }
        return uploader;
    }

    public static ConcurrentHashMap<String, CloudUploadCache> instances = new ConcurrentHashMap<>();

    /**
     * The appId is appended straight to the folder name, so appId "42" gives "cloud_uploading42"
     * under the app's files directory.
     */
    public void init(AppConfig config) {
        this.config = config;
        uploadDir = new File(config.context.getFilesDir(), "cloud_uploading" + config.appId);
    }
}
