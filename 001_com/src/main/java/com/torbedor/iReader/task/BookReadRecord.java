package com.torbedor.iReader.task;

/**
 * A book's reading time: book id, name, path and seconds read.
 */
public class BookReadRecord {

    /**
     * Public fields; the getters and setters read and write the same values.
     */
    public String bid;
    public String bookName;
    public String bookPath;
    /**
     * Seconds read; getReadTime and setReadTime use this field.
     */
    public int duration;

    public String getBookId() {
        return bid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public int getReadTime() {
        return duration;
    }

    public void setReadTime(int duration) {
        this.duration = duration;
    }
}
