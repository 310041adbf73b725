package app.dictionary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dictionary.WordItem;

/**
 * The result of a dictionary lookup: the word looked up and, for each dictionary that knows it,
 * the dictionary and its definition.
 */
public class WordList {

    /**
     * Static, so init() sets the folder and session for every WordList; the context is not kept.
     */
    private static String sDataDir;
    private static long sSessionId;

    /** The word looked up. */
    public String word;
    /**
     * items and contents are parallel: index i of one matches index i of the other, so both change
     * together under the same lock.
     */
    private final List<WordItem> items = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    /** Sets where the dictionaries' data is and the session the lookups belong to. */
    public static void init(Context context, String dataDir, long sessionId) {
        sDataDir = dataDir;
        sSessionId = sessionId;
    }

    public static String getDataDir() {
        return sDataDir;
    }

    public static long getSessionId() {
        return sSessionId;
    }

    public void setQuery(String query) {
        word = query;
    }

    public synchronized void add(WordItem item, String definition) {
        items.add(item);
        contents.add(definition);
    }

    public synchronized void remove(WordItem item) {
        // Only the first match is removed when the same item was added twice.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            contents.remove(index);
        }
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized WordItem get(int index) {
        return items.get(index);
    }

    /** The definition from the index-th dictionary. */
    public synchronized String getContent(int index) {
        return contents.get(index);
    }
}
