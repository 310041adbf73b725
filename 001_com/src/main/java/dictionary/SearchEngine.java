/*
 * Keeps two collections of dictionaries and runs lookups over them under one lock: a list filled
 * by createEntry and a map keyed by path filled by putEntry. Each lookup classifies the query's
 * first character and skips dictionaries whose type, language or readiness does not match. It then
 * makes the dictionary current in the base class, normalises the query, loads the index block that
 * should hold it and adds any definition to a WordList. search covers only the list, lookup covers
 * the list and then the map, and keepMatching filters lookup's results by dictionary name. Holding
 * the lock across the whole sequence keeps the inherited current dictionary fixed among these
 * methods.
 */
package dictionary;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.dictionary.WordList;

public final class SearchEngine extends DictionaryBase {

    public SearchEngine(final Context context) {
        super(context);
    }

    private static String TAG = "KSearchEngine";
    /**
     * Dictionaries added by createEntry, in insertion order.
     */
    private Vector items = new Vector();
    /**
     * Guards items, wordCache and the inherited current dictionary.
     */
    private Object lock = new Object();
    private Map wordCache = new HashMap();

    /**
     * The ZipDictionary constructor reads the archive's index, and that work happens while the
     * lock is held.
     */
    public final WordItem createEntry(final String path, final boolean trim) {
        ZipDictionary zipDictionary;
        synchronized (this.lock) {
            zipDictionary = new ZipDictionary(path);
            this.items.add(zipDictionary);
        }
        return zipDictionary;
    }

    /**
     * Runs lookup, then drops each result whose dictionary name, minus any UTF-8 byte order mark,
     * equals none of names; an empty names array removes every result. After a removal i is
     * decremented so the same position is examined again.
     */
    public final WordList keepMatching(final String word, final int type, final String[] names) {
        final WordList lookup;
        synchronized (this.lock) {
            lookup = this.lookup(word, type);
            for (int i = 0; i < lookup.size(); ++i) {
                final WordItem item = lookup.get(i);
                int matched = 0;
                byte[] bytes;
                int offset;
                for (int j = 0; j < names.length; ++j) {
                    final String name = lookup.get(i).getName();
                    bytes = name.getBytes();
                    // skip a UTF-8 byte order mark
                    if (bytes.length > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65) {
                        offset = 3;
                    } else {
                        offset = 0;
                    }
                    String s;
                    if (offset != 0) {
                        s = new String(bytes, offset, bytes.length - offset);
                    } else {
                        s = name;
                    }
                    if (s.equals(names[j])) {
                        matched = 1;
                        break;
                    }
                }
                if (matched == 0) {
                    lookup.remove(item);
                    --i;
                }
            }
        }
        return lookup;
    }

    /**
     * Collects results from items via fillResults, then from every ready map dictionary whose type
     * matches (-1 accepts any) and whose language equals the query's first-character class. Unlike
     * fillResults, map dictionaries always get the alias or lowercase form whatever the class, and
     * a failed block load prints a message and moves on.
     */
    public final WordList lookup(final String s, final int type) {
        final WordList list = new WordList();
        final int classifyFirstChar = classifyFirstChar(s);
        synchronized (this.lock) {
            this.fillResults(s, list, type);
            final Iterator iterator = this.wordCache.keySet().iterator();
            // Each dictionary adjusts the original query.
            String resolveAlias = s;
            while (iterator.hasNext()) {
                final WordItem current = (WordItem) this.wordCache.get(iterator.next());
                if (type != -1 && type != current.getDictType() || current.getLanguage() != classifyFirstChar
                        || !current.isReady()) {
                    continue;
                }
                this.setCurrent(current);
                if (current.usesAliases()) {
                    resolveAlias = this.resolveAlias(s);
                } else {
                    resolveAlias = s.toLowerCase();
                }
                if (current.loadBlock(this.findIndex(resolveAlias)) < 0) {
                    System.out.println("The dictionary is error!");
                    continue;
                }
                final String definition = this.readDefinition(resolveAlias);
                if (definition != null && definition.length() > 0) {
                    list.add(current, definition);
                }
            }
        }
        final String message = "getWordLine end wordLine.size()=";
        new StringBuilder(String.valueOf(message)).append(list.size()).toString();
        return list;
    }
    /**
     * Opens a dictionary for s and stores it under s, replacing any earlier entry for that key.
     */
    public final WordItem putEntry(final String s) {
        ZipDictionary zipDictionary;
        synchronized (this.lock) {
            if (this.wordCache.containsKey(s)) {
                this.wordCache.remove(s);
            }
            zipDictionary = new ZipDictionary(s);
            this.wordCache.put(s, zipDictionary);
        }
        return zipDictionary;
    }
    /**
     * Searches only the createEntry list; returns null for a null or empty query.
     */
    public final WordList search(final String s, final int type) {
        return this.fillResults(s, new WordList(), type);
    }
    /**
     * Returns null when s is empty or list is null, otherwise fills list and returns it. Only
     * class-0 queries (ASCII letters, digits and the like) are lowercased or alias-resolved; other
     * queries are looked up exactly as typed.
     */
    private WordList fillResults(final String s, final WordList list, final int type) {
        final boolean invalid = TextUtils.isEmpty(s) || list == null;
        String resolveAlias = s;

        if (invalid) {
            return null;
        }
        final int classifyFirstChar = classifyFirstChar(s);
        list.setQuery(s);
        synchronized (this.lock) {
            final int size = this.items.size();
            for (int i = 0; i < size; ++i) {
                final WordItem wordItem = (WordItem)this.items.get(i);
                if ((type == -1 || type == wordItem.getDictType()) && wordItem.getLanguage() == classifyFirstChar && wordItem.isReady()) {
                    this.setCurrent(wordItem);
                    // each dictionary adjusts the original query
                    if (classifyFirstChar == 0) {
                        if (wordItem.usesAliases()) {
                            resolveAlias = this.resolveAlias(s);
                        } else {
                            resolveAlias = s.toLowerCase();
                        }
                    }
                    // A negative loadBlock result means the block could not be loaded, so that
                    // dictionary adds nothing.
                    if (wordItem.loadBlock(this.findIndex(resolveAlias)) >= 0) {
                        final String definition = this.readDefinition(resolveAlias);
                        if (definition != null && definition.length() > 0) {
                            list.add(wordItem, definition);
                        }
                    }
                }
            }
            return list;
        }
    }
}
