package com.torbedor.iReader.bookshelf.item;

/**
 * The book the reader just closed, as the reader tells the shelf (message 1111115), so that the
 * shelf can bring that book's cover up to date.
 */
public class ClosedBookInfo {
    /**
     * These are plain fields with no checks. Any of them may be unset, which leaves null, 0 or
     * false.
     */
    public int resourceType;
    public String filePath;
    public String coverPath;
    public int type;
    public String name;
    public int bookId;
    /** The book was last heard with text-to-speech. */
    public boolean isLastReadTts;
    /** The book lies in a folder of the shelf. */
    public boolean isFolderType;
}
