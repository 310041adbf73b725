package com.torbedor.iReader.online;

import java.util.HashSet;
import java.util.Set;

/** The books whose download was already granted online in this session, so no fee step runs again. */
public class OnlineDownloadRecord {

    private static final OnlineDownloadRecord INSTANCE = new OnlineDownloadRecord();

    /**
     * Held in memory only, so it empties when the process ends; adding an id twice keeps one
     * entry.
     */
    private final Set<Integer> files = new HashSet<>();

    public static OnlineDownloadRecord getInstance() {
        return INSTANCE;
    }

    public synchronized void add(int fileId) {
        files.add(fileId);
    }

    public synchronized boolean contains(int fileId) {
        return files.contains(fileId);
    }
}
