package com.torbedor.iReader.read.TtsNew.utils;

import com.torbedor.iReader.read.TtsNew.bean.ResponseBean;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the TTS support answers of the last books in memory (at most 20 books). */
public final class TTSVoiceCacheUtils {

    private static final int MAX = 20;

    /**
     * The third argument (true) makes iteration follow access order, and removeEldestEntry drops
     * an entry once there are more than MAX. Putting a 21st book evicts the book least recently
     * read or written.
     */
    private static final Map<String, ResponseBean> CACHE = new LinkedHashMap<String, ResponseBean>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ResponseBean> eldest) {
            return size() > MAX;
        }
    };

    private TTSVoiceCacheUtils() {
    }

    /**
     * Synchronized because in an access-ordered map even get reorders entries.
     */
    public static synchronized void cacheVoiceData(String bookId, ResponseBean bean) {
        if (bookId != null && bean != null) {
            CACHE.put(bookId, bean);
        }
    }

    public static synchronized ResponseBean getVoiceData(String bookId) {
        return bookId == null ? null : CACHE.get(bookId);
    }

    public static synchronized boolean isSupport(String bookId) {
        ResponseBean bean = getVoiceData(bookId);
        // A book with no cached answer counts as supported; only a cached answer can say no.
        return bean == null || bean.isSupport();
    }
}
