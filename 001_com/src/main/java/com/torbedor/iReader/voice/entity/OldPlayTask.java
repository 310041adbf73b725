package com.torbedor.iReader.voice.entity;

/**
 * The last played chapter of a book as the older version saved it; read once and turned into a
 * ChapterBean.
 */
public class OldPlayTask {

    /**
     * A plain holder with no checks; a missing value reads as 0 or null.
     */
    public int bookId;
    public int chapterId;
    public String bookName;
    public String chapterName;
    public int duration;
    public int position;
}
