package com.torbedor.iReader.read.Book;

/**
 * A book file format: the file's path, whether the format can be opened, and its type number.
 */
public abstract class BookBase {

    /**
     * Final, so a book object always refers to the one file it was made for.
     */
    protected final String mBookPath;

    protected BookBase(String bookPath) {
        mBookPath = bookPath;
    }

    public String getBookPath() {
        return mBookPath;
    }

    public abstract boolean isEnabled();

    public abstract int getType();
}
