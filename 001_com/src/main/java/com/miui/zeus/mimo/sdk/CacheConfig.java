package com.miui.zeus.mimo.sdk;

import java.io.File;

/** The settings of the video cache: where files go, how they are named and limited, and where source facts are kept. */
public class CacheConfig {
    public final File cacheDir;
    public final FileNameStrategy nameGenerator;
    public final FileCallback sizeLimiter;
    public final KeyValueStore storage;
    public final StringMapProvider sourceFactory;

    /**
     * No argument is checked here; each is stored as given.
     */
    public CacheConfig(File cacheDir, FileNameStrategy nameGenerator, FileCallback sizeLimiter, KeyValueStore storage,
            StringMapProvider sourceFactory) {
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
        this.sizeLimiter = sizeLimiter;
        this.storage = storage;
        this.sourceFactory = sourceFactory;
    }

    /** The cache file for this address. */
    public File getCacheFile(String url) {
        // The name comes only from nameGenerator, so two addresses it maps to the same name share
        // one cache file.
        return new File(cacheDir, nameGenerator.map(url));
    }
}
