package com.torbedor.iReader.read.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The books offered when the reader finishes or leaves a book (parsed from JSON).
 */
public class QuitPageData {

    /** How many readers read a book, as a text. */
    public static class ReadCountInfo {
        public String text;
    }

    /** An offered book. */
    public static class QuitBookItem {
        public String id;
        public String name;
        public String cover;
        public String desc;
        public String tag;
        public int coin;
        public String url;
        public ReadCountInfo readCountInfo;
    }

    /**
     * Starts empty rather than null, but the field is public and may still be replaced.
     */
    public List<QuitBookItem> books = new ArrayList<>();
}
