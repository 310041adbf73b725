package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The highlights (and their ideas) of one paragraph, by highlight id.
 */
public class ParagraphIdeaSet {
    /**
     * Keeps highlights in the order first added; adding an id again replaces the object but keeps
     * its place.
     */
    private final Map<Long, BookHighLight> ideas = new LinkedHashMap<>();

    public synchronized void add(BookHighLight highLight) {
        if (highLight != null) {
            ideas.put(highLight.id, highLight);
        }
    }

    public synchronized void remove(BookHighLight highLight) {
        if (highLight != null) {
            ideas.remove(highLight.id);
        }
    }

    public synchronized boolean contains(BookHighLight highLight) {
        return highLight != null && ideas.containsKey(highLight.id);
    }

    public synchronized Map<Long, BookHighLight> getIdeas() {
        // Returns the live map; iterate it only while holding this object's lock.
        return ideas;
    }

    public synchronized BookHighLight find(String unique) {
        for (BookHighLight highLight : ideas.values()) {
            // TextUtils.equals matches null to null, so a null unique finds a highlight without
            // one.
            if (TextUtils.equals(highLight.unique, unique)) {
                return highLight;
            }
        }
        return null;
    }

    /** Number of highlights of the paragraph. */
    public synchronized int getIdeaCount() {
        return ideas.size();
    }

    /** Number of highlights with a remark (notes). */
    public synchronized int getNoteCount() {
        int count = 0;
        for (BookHighLight highLight : ideas.values()) {
            if (!TextUtils.isEmpty(highLight.remark)) {
                count++;
            }
        }
        return count;
    }

    /** The remark of the latest note of the paragraph; null when there is none. */
    public synchronized String getNoteText() {
        BookHighLight latest = null;
        for (BookHighLight highLight : ideas.values()) {
            // The newest by style wins; on equal style the first in the map is kept.
            if (!TextUtils.isEmpty(highLight.remark) && (latest == null || highLight.style > latest.style)) {
                latest = highLight;
            }
        }
        return latest == null ? null : latest.remark;
    }
}
