package com.torbedor.iReader.read.ui.bean;

/**
 * The book the app reopens at a cold start (kept as JSON): which book and where it was left.
 */
public class ColdBook {
    /**
     * Public fields and the implicit no-arg constructor let the JSON mapping fill them.
     */
    public int bookId;
    public String bookName;
    public String bookPath;
    public int bookType;
    public int currentChapIndex;
    public String currentChapName;
    /** The read position. */
    public String readProgress;
}
