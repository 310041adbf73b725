package com.ta.utdid2.storage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A directory of preference files: getPreferences(name) gives the preferences kept in
 * "&lt;dir&gt;/&lt;name&gt;.json" (a JSON object; numbers, booleans and texts keep their type).
 * The same name gives the same object while the store lives.
 */
public class FileStore {

    private final File dir;
    /**
     * Guarded by the store's lock. It holds one object per name, so every caller with that name
     * shares its values.
     */
    private final Map<String, FilePreferences> opened = new HashMap<String, FilePreferences>();

    public FileStore(String dirPath) {
        dir = new File(dirPath);
    }

    /** @param mode unused (Context.MODE_PRIVATE in the callers); files are plain */
    public synchronized StorePreferences getPreferences(String name, int mode) {
        FilePreferences p = opened.get(name);
        if (p == null) {
            p = new FilePreferences(new File(dir, name + ".json"));
            opened.put(name, p);
        }
        // Re-reads on every call, so a file changed on disk is seen. Other holders of the same
        // object see the reload too.
        p.reload();
        return p;
    }

    static final class FilePreferences implements StorePreferences {
        private final File file;
        private final Map<String, Object> values = new HashMap<String, Object>();

        FilePreferences(File file) {
            this.file = file;
        }

        synchronized void reload() {
            // Cleared first, so a missing file gives empty preferences.
            values.clear();
            if (!file.exists()) {
                return;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                // The whole file is decoded as UTF-8. A read or parse error ends in the catch
                // below, so a broken file reads as empty preferences rather than throwing.
                JSONObject json = new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Values keep the types JSON gives them, so a float written earlier comes back
                    // as a Double.
                    values.put(k, json.get(k));
                }
            } catch (Exception e) {
                values.clear();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        synchronized boolean write(Map<String, Object> newValues) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    // The result of mkdirs is not checked. If the folder is still missing, opening
                    // the stream throws and write returns false.
                    parent.mkdirs();
                }
                JSONObject json = new JSONObject();
                for (Map.Entry<String, Object> e : newValues.entrySet()) {
                    // JSONObject rejects NaN and infinite numbers by throwing, so such a value
                    // makes the commit return false.
                    json.put(e.getKey(), e.getValue());
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
                // Memory is updated only after the file is written. On failure the previous values
                // stay.
                values.clear();
                values.putAll(newValues);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean exists() {
            // Not synchronized, and it checks the file as it is now, not the state last loaded.
            return file.exists();
        }

        @Override
        public synchronized Map<String, ?> getAll() {
            // A copy, so callers cannot change the stored values through it.
            return new HashMap<String, Object>(values);
        }

        @Override
        public synchronized String getString(String key, String defValue) {
            Object v = values.get(key);
            // Strict on type: a number stored under the key gives defValue.
            return v instanceof String ? (String) v : defValue;
        }

        @Override
        public synchronized int getInt(String key, int defValue) {
            Object v = values.get(key);
            // Any number is cut to int: a stored 2.7 gives 2, and a long beyond int range wraps.
            return v instanceof Number ? ((Number) v).intValue() : defValue;
        }

        @Override
        public synchronized long getLong(String key, long defValue) {
            Object v = values.get(key);
            return v instanceof Number ? ((Number) v).longValue() : defValue;
        }

        @Override
        public synchronized float getFloat(String key, float defValue) {
            Object v = values.get(key);
            return v instanceof Number ? ((Number) v).floatValue() : defValue;
        }

        @Override
        public synchronized boolean getBoolean(String key, boolean defValue) {
            Object v = values.get(key);
            // Only a JSON boolean counts; the string "true" gives defValue.
            return v instanceof Boolean ? (Boolean) v : defValue;
        }

        @Override
        public synchronized boolean contains(String key) {
            return values.containsKey(key);
        }

        @Override
        public StoreEditor edit() {
            // A new editor each call. Separate editors only meet in the file, at each one's
            // commit.
            return new Editor();
        }

        final class Editor implements StoreEditor {
            private final Map<String, Object> puts = new HashMap<String, Object>();
            private final Set<String> removes = new HashSet<String>();
            private boolean clear;

            @Override
            public synchronized StoreEditor putString(String key, String value) {
                if (value == null) {
                    // A null value removes the key, as with SharedPreferences.
                    return remove(key);
                }
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized StoreEditor putInt(String key, int value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized StoreEditor putLong(String key, long value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized StoreEditor putFloat(String key, float value) {
                // Kept as a double because a reload gives doubles, so memory and file agree.
                // Example: 0.1f is kept as 0.10000000149011612.
                puts.put(key, (double) value);
                return this;
            }

            @Override
            public synchronized StoreEditor putBoolean(String key, boolean value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized StoreEditor remove(String key) {
                // Removes a pending put of the key. A later put lands in puts and is applied after
                // removes, so the last call wins either way.
                puts.remove(key);
                removes.add(key);
                return this;
            }

            @Override
            public synchronized StoreEditor clear() {
                // Clear applies before removes and puts, whatever order the calls came in.
                clear = true;
                return this;
            }

            @Override
            public synchronized boolean commit() {
                Map<String, Object> next;
                // The base is taken under the preferences' lock, from the values as they are at
                // commit time.
                synchronized (FilePreferences.this) {
                    next = clear ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
                }
                for (String k : removes) {
                    next.remove(k);
                }
                next.putAll(puts);
                boolean ok = write(next);
                // On failure the pending changes are kept, so commit can be called again.
                if (ok) {
                    puts.clear();
                    removes.clear();
                    clear = false;
                }
                return ok;
            }
        }
    }
}
