/*
 * Keeps whole-file byte arrays per path in memory. getBytes creates the slot under the cache lock
 * but reads the file under the slot's own lock, so different files can load in parallel while two
 * readers of one file share a single read. clear drops every slot, but arrays already returned
 * stay with their callers.
 */
package app.bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

class ByteFileCache {
    HashMap<String, CachedFile> entries = new HashMap<String, CachedFile>();

    class CachedFile {
        String path;
        byte[] data;

        CachedFile(String path) {
            this.path = path;
        }

        public synchronized byte[] load() {
            if (data != null)
                return data;

            FileInputStream inStream = null;
            try {
                File file = new File(path);
                inStream = new FileInputStream(file);
                int cached = 0;
                int left;
                // The buffer is sized from the file length first. The loop repeats because one
                // read may fill only part of it, and it stops early at end of stream, leaving the
                // rest zeroed.
                data = new byte[(int) file.length()];
                while (cached < data.length) {
                    left = inStream.read(data, cached, data.length - cached);
                    if (left != -1)
                        cached += left;
                    else
                        break;
                }
            } catch (Exception e) {
                // Any failure leaves data null, so the next load tries the read again.
                data = null;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Null when the file could not be read.
            return data;
        }
    }

    public synchronized void clear() {
        entries.clear();
    }

    public byte[] getBytes(String path) {
        CachedFile cached;
        synchronized (this) {
            cached = entries.get(path);
            if (cached == null) {
                cached = new CachedFile(path);
                entries.put(path, cached);
            }
        }
        return cached.load();
    }
}
