package com.torbedor.iReader.idea;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.ParagraphIdeaSet;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;

/**
 * The book's highlights with ideas, by chapter and paragraph, loaded from the database once and
 * kept up to date as highlights are added and deleted.
 */
public class ParagraphIdeaCache {
    private final BookItem book;
    private HashMap<Integer, HashMap<Double, ParagraphIdeaSet>> map;

    public ParagraphIdeaCache(BookItem book) {
        this.book = book;
    }

    /**
     * The map is loaded on first use. With no book, or a null answer from the query, an empty map
     * is used, so this never answers null.
     */
    private synchronized HashMap<Integer, HashMap<Double, ParagraphIdeaSet>> map() {
        if (map == null) {
            map = book == null ? null : DBAdapter.getInstance().queryHighLightMap(book.mID);
            if (map == null) {
                map = new HashMap<>();
            }
        }
        return map;
    }

    public synchronized ParagraphIdeaSet getIdeaSet(int chapterId, Double paragraphId) {
        // A null paragraph id answers null without looking in the map.
        if (paragraphId == null) {
            return null;
        }
        HashMap<Double, ParagraphIdeaSet> chapter = map().get(chapterId);
        return chapter == null ? null : chapter.get(paragraphId);
    }

    public synchronized void add(BookHighLight highLight) {
        // Highlights without an idea, or with chapter id 0, are not cached.
        if (highLight == null || highLight.mIdea == null || highLight.mIdea.chapterId == 0) {
            return;
        }
        HashMap<Double, ParagraphIdeaSet> chapter = map().get(highLight.mIdea.chapterId);
        if (chapter == null) {
            chapter = new HashMap<>();
            map().put(highLight.mIdea.chapterId, chapter);
        }
        ParagraphIdeaSet set = chapter.get(highLight.mIdea.paragraphId);
        if (set == null) {
            set = new ParagraphIdeaSet();
            chapter.put(highLight.mIdea.paragraphId, set);
        }
        set.add(highLight);
    }

    public synchronized void delete(BookHighLight highLight) {
        if (highLight == null || highLight.mIdea == null) {
            return;
        }
        ParagraphIdeaSet set = getIdeaSet(highLight.mIdea.chapterId, highLight.mIdea.paragraphId);
        if (set != null) {
            // A set emptied by removal stays in the map.
            set.remove(highLight);
        }
    }

    public synchronized BookHighLight findHighLight(long id) {
        // This scans every chapter and paragraph set. The first highlight with the id is answered.
        for (HashMap<Double, ParagraphIdeaSet> chapter : map().values()) {
            for (ParagraphIdeaSet set : chapter.values()) {
                BookHighLight highLight = set.getIdeas().get(id);
                if (highLight != null) {
                    return highLight;
                }
            }
        }
        return null;
    }

    public synchronized BookHighLight findIdea(int chapterId, Double paragraphId, String unique) {
        ParagraphIdeaSet set = getIdeaSet(chapterId, paragraphId);
        return set == null ? null : set.find(unique);
    }

    public synchronized void clear() {
        // Unlike flush(), this leaves an empty cache that is not reloaded from the database.
        map = new HashMap<>();
    }

    /** Drops the cache; it is loaded again from the database when next used. */
    public synchronized void flush() {
        map = null;
    }
}
