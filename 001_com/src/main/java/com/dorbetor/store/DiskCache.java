/*
 * Maps a URL to a file inside a fixed directory, naming the file by the key that the KeyGenerator
 * derives from the URL. The directory and the strategy objects are fixed at construction.
 */
package com.dorbetor.store;

import java.io.File;

public class DiskCache {

    private final File directory;
    private final EvictionPolicy evictionPolicy;
    private final SizeCounter sizeCounter;
    private final FileCallback cleaner;
    private final KeyGenerator keyGenerator;

    public DiskCache(File directory, KeyGenerator keyGenerator, FileCallback cleaner, EvictionPolicy evictionPolicy, SizeCounter sizeCounter) {
        this.directory = directory;
        this.keyGenerator = keyGenerator;
        this.cleaner = cleaner;
        this.evictionPolicy = evictionPolicy;
        this.sizeCounter = sizeCounter;
    }

    /**
     * Only builds the path; it neither creates nor checks the file, so the returned file may not
     * exist yet.
     */
    public File getFile(String url) {
        // 由 url 生成文件名
        String hashedKey = keyGenerator.resolve(url);
        // 构建完整文件名, 返回文件对象
        return new File(directory, hashedKey);
    }

}
