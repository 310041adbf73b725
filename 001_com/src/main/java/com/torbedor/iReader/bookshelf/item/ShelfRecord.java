package com.torbedor.iReader.bookshelf.item;

import java.util.Map;

/**
 * The shelf as the server keeps it, fetched page by page: where the fetch stands and the books
 * received so far, keyed by book id.
 */
public class ShelfRecord {
    /** Last page parsed (0 before the first). */
    public int page;
    public int totalPages;
    /** Number of books on the server shelf. */
    public int total;
    /** Version (time stamp) of the server shelf, from the last page. */
    public long updateTime;
    /** Books received so far, by book id. */
    public Map<Integer, BookRecord> shelfMap;

    /** One book of the server shelf. */
    public static class BookRecord {
        public int bookId;
        public String bookName;
        /** Chapter the reader is at. */
        public int readChapter;
        public String readPosition;
        public float readPercent;
        public long updateTime;
        public int bookFileType;
        public int bookType;
        /** What the server says to do with the book (its "type"). */
        public int action;
        public int chapterCount;
        /** Whether the book is finished, as sent ("completeState"). */
        public String completeState;
        /** Cover address. */
        public String pic;

        public boolean isCompleted() {
            // The constants go first so that a null completeState gives false instead of throwing.
            // "Y" and "true" match in any case, "1" only exactly, and anything else is not
            // finished.
            return "Y".equalsIgnoreCase(completeState) || "1".equals(completeState)
                    || "true".equalsIgnoreCase(completeState);
        }
    }
}
