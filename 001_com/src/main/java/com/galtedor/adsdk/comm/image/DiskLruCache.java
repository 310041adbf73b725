package com.galtedor.adsdk.comm.image;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one folder. Each key holds valueCount values, stored as the
 * files "key.0", "key.1" ... A value is written through an {@link Editor} into "key.N.tmp" and only
 * replaces the readable value on {@link Editor#commit()}; one key has at most one editor at a time.
 * When the values together pass maxSize, the least recently used keys are deleted. The folder is
 * emptied when it was written by another appVersion.
 */
public final class DiskLruCache implements Closeable {
    /**
     * Load skips this file. When the folder is emptied it goes too and is rewritten with the
     * current appVersion.
     */
    private static final String VERSION_FILE = "cache.version";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * The sum of the lengths of all committed values. Load, completeEdit and remove keep it in
     * step.
     */
    private long size;
    /** Access order: the first entry is the least recently used. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75f, true);
    private boolean closed;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Loads what the folder already holds and trims it to maxSize before returning. Throws when
     * maxSize or valueCount is not positive or the folder cannot be made.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.load();
        return cache;
    }

    private void load() throws IOException {
        File versionFile = new File(directory, VERSION_FILE);
        String stored = readVersion(versionFile);
        // A missing or unreadable version file counts as a mismatch, so the folder is emptied.
        if (!String.valueOf(appVersion).equals(stored)) {
            deleteContents(directory);
            writeVersion(versionFile);
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Oldest first, so the access order starts as the order of last use.
        List<File> values = new ArrayList<>();
        for (File f : files) {
            String name = f.getName();
            if (name.equals(VERSION_FILE)) {
                continue;
            }
            // Leftover .tmp files belong to edits that never completed, so they are dropped.
            if (name.endsWith(TMP_SUFFIX)) {
                f.delete();
                continue;
            }
            values.add(f);
        }
        Collections.sort(values, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : values) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // A name with no dot, or with its only dot first, is not a value file.
            if (dot <= 0) {
                f.delete();
                continue;
            }
            int index;
            try {
                // For example "a.b.1" gives key "a.b" and index 1. "a.x", or "a.5" with valueCount
                // 2, is deleted.
                index = Integer.parseInt(name.substring(dot + 1));
            } catch (NumberFormatException e) {
                f.delete();
                continue;
            }
            if (index < 0 || index >= valueCount) {
                f.delete();
                continue;
            }
            String key = name.substring(0, dot);
            Entry entry = entries.get(key);
            if (entry == null) {
                entry = new Entry(key);
                entries.put(key, entry);
            }
            entry.lengths[index] = f.length();
            size += f.length();
        }
        // A key is readable only when all its values are there.
        Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Entry entry = it.next().getValue();
            if (!entry.isComplete()) {
                // An incomplete key loses all its value files, and their lengths come off size.
                for (int i = 0; i < valueCount; i++) {
                    File clean = entry.getCleanFile(i);
                    if (clean.exists()) {
                        size -= clean.length();
                        clean.delete();
                    }
                }
                it.remove();
            } else {
                entry.readable = true;
            }
        }
        // A maxSize smaller than the one the folder was filled under takes effect here.
        trimToSize();
    }

    private String readVersion(File versionFile) {
        if (!versionFile.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(versionFile)) {
            byte[] buf = new byte[32];
            int n = in.read(buf);
            // Only the first 32 bytes are read, which is enough for any int written in decimal.
            return n <= 0 ? null : new String(buf, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private void writeVersion(File versionFile) throws IOException {
        try (OutputStream out = new FileOutputStream(versionFile)) {
            out.write(String.valueOf(appVersion).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes recursively; the folder itself stays.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /** The readable values of key, or null when it has none; marks the key as used. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        // All values are opened now, so the snapshot keeps reading them even if a later commit
        // replaces the files.
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // A value file that vanished from disk gives null, not an error. Streams already
            // opened are closed.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        // entries.get already moved the key in memory. Touching value 0 lets the next load rank it
        // by this use too.
        entry.getCleanFile(0).setLastModified(System.currentTimeMillis());
        // The lengths are cloned so later commits do not change what the snapshot reports.
        return new Snapshot(ins, entry.lengths.clone());
    }

    /** The file of value 0 of key, or null when the key has no readable value. */
    public synchronized File getFile(String key) {
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        return entry.getCleanFile(0);
    }

    /** An editor for key, or null when another edit of key is going on. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        // A key under edit cannot be removed. It gives false, as an unknown key does.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            // A missing file is skipped. A file that exists but cannot be deleted throws.
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        entries.remove(key);
        return true;
    }

    /** Values are written straight to their files, so this only drops what is over maxSize. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized long size() {
        return size;
    }

    public File getDirectory() {
        return directory;
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // A copy is walked because aborting a never-committed key removes it from the map.
        for (Entry entry : new ArrayList<>(entries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        // Trimmed before closed is set, since remove refuses to run on a closed cache.
        trimToSize();
        closed = true;
    }

    private void trimToSize() throws IOException {
        // Keys under edit are skipped. When only those are left, size may stay above maxSize until
        // their edits complete.
        while (size > maxSize) {
            String eldest = null;
            // The first key in access order without an editor is the least recently used one that
            // can go.
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                if (e.getValue().currentEditor == null) {
                    eldest = e.getKey();
                    break;
                }
            }
            if (eldest == null) {
                return;
            }
            remove(eldest);
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // Only the key's current editor may complete it.
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        // On a key's first commit every value must have a .tmp file. Otherwise no value is moved
        // in.
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    editor.abort();
                    return;
                }
            }
        }
        // A later commit may write only some values. The others keep their committed files.
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    // The old file is deleted first because File.renameTo may fail onto an
                    // existing file.
                    if (clean.exists()) {
                        clean.delete();
                    }
                    dirty.renameTo(clean);
                    long oldLength = entry.lengths[i];
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    // size moves by the change in length: replacing a 300-byte value with 500
                    // bytes adds 200.
                    size = size - oldLength + newLength;
                }
            } else if (dirty.exists()) {
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        // Aborting a key that was never committed removes it. A readable key stays readable.
        if (success || entry.readable) {
            entry.readable = true;
        } else {
            entries.remove(entry.key);
        }
        // The commit may have pushed size past maxSize. The key just written is not exempt from
        // eviction.
        trimToSize();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The values of one key as they were when {@link #get} was called. */
    public final class Snapshot implements Closeable {
        private final InputStream[] ins;
        private final long[] lengths;

        private Snapshot(InputStream[] ins, long[] lengths) {
            this.ins = ins;
            this.lengths = lengths;
        }

        /**
         * The caller reads the stream. Closing the snapshot closes all its streams.
         */
        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /** Writes the values of one key; nothing is seen by readers until commit. */
    public final class Editor {
        private final Entry entry;
        private boolean done;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /** The last committed value at index, or null when there is none. */
        public InputStream getInputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                if (!entry.readable) {
                    return null;
                }
                try {
                    return new FileInputStream(entry.getCleanFile(index));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                // Each call truncates the .tmp file. What is written is seen only after commit.
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        /**
         * After the first commit or abort, both calls do nothing.
         */
        public void commit() throws IOException {
            if (done) {
                return;
            }
            // done is set before completeEdit, so the editor is spent even if completing throws.
            done = true;
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            if (done) {
                return;
            }
            done = true;
            completeEdit(this, false);
        }
    }

    /**
     * lengths is indexed by value. readable is set once all values were committed or found by
     * load. currentEditor is non-null only during an edit.
     */
    private final class Entry {
        private final String key;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        /**
         * Checks the files on disk, not lengths. Only load uses it.
         */
        private boolean isComplete() {
            for (int i = 0; i < valueCount; i++) {
                if (!getCleanFile(i).exists()) {
                    return false;
                }
            }
            return true;
        }

        private File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        private File getDirtyFile(int i) {
            return new File(directory, key + "." + i + TMP_SUFFIX);
        }
    }
}
