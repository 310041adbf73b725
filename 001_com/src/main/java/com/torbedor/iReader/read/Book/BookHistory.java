package com.torbedor.iReader.read.Book;

/**
 * A book's reading record (the book history table): the book, where it was left and when.
 */
public class BookHistory {
    public int bookId;
    public String bookName;
    public String filePath;
    public int resourceType;
    public String currentChapterName;
    public int currentChapterId;
    /**
     * The chapter is kept three ways, by name, by id and by index, each set separately.
     */
    public int currentChapterIndex;
    /** The reading position last read, as the engine writes it. */
    public String readPosition;
    /** Read percent, 0 to 100. */
    public int readPercent;
    public long readLastTime;
    public int extInt1;
    public String extTxt1;
}
