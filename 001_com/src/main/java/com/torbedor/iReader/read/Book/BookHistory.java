package com.torbedor.iReader.read.Book;

/**
 * A book's reading record (the book history table): the book, where it was left and when.
 */
public class BookHistory {
    public int bookId;
    public String name;
    public String bookName;
    public String path;
    public String filePath;
    public int type;
    public int resourceType;
    public String currentChapterName;
    public String chapterName;
    public int currentChapterId;
    public int currentChapterIndex;
    public int chapterIndex;
    /** The reading position last read, as the engine writes it. */
    public String position;
    public String readPosition;
    /** Read percent, 0 to 100. */
    public int readPercent;
    public long readLastTime;
    public long lastReadTime;
    public int extInt1;
    public String extTxt1;
}
