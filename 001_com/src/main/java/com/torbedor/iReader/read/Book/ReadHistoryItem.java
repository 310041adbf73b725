package com.torbedor.iReader.read.Book;

/** One row of the reading-history table: what was read, by whom, where and when. */
public class ReadHistoryItem {
    public String userId;
    public int bookId;
    public String name;
    public int type;
    public String path;
    public String coverPath;
    public int chapterId;
    public int chapterIndex;
    public String chapterName;
    public long readTime;
    public int extInt1;
    public String extTxt1;

    /** Key of the row: the same book of the same type for the same user is one row. */
    public String getUniqueId() {
        // A null user counts as empty, e.g. user null, type 1, book 7 gives "_1_7".
        return (userId == null ? "" : userId) + "_" + type + "_" + bookId;
    }
}
