/*
 * Keeps a small per-book boolean flag map. It is loaded from the file at PATH.getDownloadAtt()
 * when the singleton is first created, and written back only when saveFlags is called. A book with
 * no entry reads as true.
 */
package com.dorvadex.ddRead.download2;

import com.torbedor.iReader.app.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class DownloadAttCache {

    private LinkedHashMap<String, Boolean> flags = new LinkedHashMap<>();

    private static DownloadAttCache instance;

    private DownloadAttCache() {
        flags.putAll(loadFlags());
    }

    public static DownloadAttCache getInstance() {
        if (null == instance) {
            synchronized (DownloadAttCache.class) {
                if (null == instance) {
                    instance = new DownloadAttCache();
                }
            }
        }

        return instance;
    }

    /**
     * A missing or unreadable file, or one holding a null object, yields an empty map instead of
     * null.
     */
    public LinkedHashMap<String, Boolean> loadFlags() {
        ObjectInputStream in = null;
        LinkedHashMap<String, Boolean> map = null;
        try {
            in = new ObjectInputStream(new FileInputStream(PATH.getDownloadAtt()));
            map = (LinkedHashMap<String, Boolean>)in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        if (null == map) {
            map = new LinkedHashMap<>();
        }

        return map;
    }

    public void setFlag(String bookId, boolean flag) {
        // The map uses insertion order. With 11 entries, the first-inserted key is dropped before
        // the put, so the map never exceeds 11 entries. Re-putting an existing key keeps its
        // original position.
        if (flags.size() > 10) {
            // drop the oldest entry
            flags.remove(flags.keySet().iterator().next());
        }
        flags.put(bookId, flag);
    }

    /**
     * Unknown books default to true.
     */
    public boolean getFlag(String bookId) {
        if (flags.containsKey(bookId)) {
            return flags.get(bookId).booleanValue();
        }

        return true;
    }

    /**
     * Serializes the whole in-memory map, replacing the file's previous contents.
     */
    public void saveFlags() {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(PATH.getDownloadAtt()));
            out.writeObject(flags);
        } catch (Exception e) {
            e.printStackTrace();
        } finally
        {
            try {
                out.close();
            } catch (Exception e) {

            }
        }
    }
}
