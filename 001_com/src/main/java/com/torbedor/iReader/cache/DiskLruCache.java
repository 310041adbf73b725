package com.torbedor.iReader.cache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * A size-bounded disk cache of string entries, kept by Glide's
 * {@link com.bumptech.glide.disklrucache.DiskLruCache}; this adds the snapshot form and each
 * entry's last-modified time that the JSON cache reads.
 */
public final class DiskLruCache {

    private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // Glide's cache discards the stored entries when appVersion or valueCount differs from the
        // journal on disk.
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /** The entry's values, or null when there is no readable entry for key. */
    public Snapshot get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    /** An editor for key, or null while another edit of it is in progress. */
    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public boolean remove(String key) throws IOException {
        return mCache.remove(key);
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    /** When the entry's first value was last written, in epoch millis; 0 when there is none. */
    public long getLastModified(String key) {
        try {
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
            // File 0 is the entry's first value; File.lastModified also gives 0 when that file is
            // gone.
            return value == null ? 0 : value.getFile(0).lastModified();
        } catch (IOException e) {
            // A read failure is reported as 0, the same as a missing entry.
            return 0;
        }
    }

    public static final class Snapshot implements Closeable {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Value mValue;

        Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            mValue = value;
        }

        public String getString(int index) throws IOException {
            // Reads the value's file at index on each call.
            return mValue.getString(index);
        }

        /** The values are read from their files on demand, so nothing stays open. */
        @Override
        public void close() {
        }
    }

    public static final class Editor {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor mEditor;

        Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        /**
         * Each edit must end with commit: until then the key stays locked and edit(key) returns
         * null, and a new entry needs every index set before commit.
         */
        public void set(int index, String value) throws IOException {
            mEditor.set(index, value);
        }

        public void commit() throws IOException {
            mEditor.commit();
        }
    }
}
