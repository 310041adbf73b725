/*
 * Holds tag data for a book in public fields. It uses concurrent maps and copy-on-write lists, so
 * single reads and writes can come from several threads without outside locks.
 */
package tag.cache;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TagCache {

    public ConfigItem2 config;
    public String bookId;
    public ConcurrentHashMap<String, TagGroup> tagGroups;
    /**
     * A two-level map: each outer key leads to its own map from string keys to lists of strings.
     */
    public ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>> tagLists;

    public static class TagGroup {
        public int type;
        public String id;
        public CopyOnWriteArrayList<String> urls;
    }

    public static class TagEntry {
        public String id;
        public String name;
        public CopyOnWriteArrayList<String> urls;
    }

    public static class ConfigItem2 {
        public boolean enabled;
        /**
         * Unlike the other collections here, items is a plain ArrayList with no built-in thread
         * handling.
         */
        public ArrayList<String> items;
    }

}
